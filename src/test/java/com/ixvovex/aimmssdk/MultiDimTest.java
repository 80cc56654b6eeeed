/*
 * Each test opens data from the session set up by SdkTestBase, writes values, sends them with
 * updateData and checks them through a second session from fromOtherSession. Reads there show what
 * reached the host rather than what sits in local buffers. walk turns an iterator into
 * "label,...,value" strings that the equality asserts compare. Filters and views are checked by
 * the labels and dimension their iterators yield. lowerBound is reached by reflection.
 */
package com.ixvovex.aimmssdk;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Multidimensional data, views, filters and iterators on the engine-host stand-in.
 */
class MultiDimTest extends SdkTestBase
{
    static List<String> walk(IIterator it)
    {
        // Values are read as ints unless the caller gives another reader.
        return walk(it, i -> i.asInt());
    }

    static List<String> walk(IIterator it, java.util.function.Function<IIterator, Object> value)
    {
        List<String> walked = new ArrayList<>();
        while (it.next())
        {
            StringBuilder sb = new StringBuilder();
            // Only it.getDimension() levels are printed, so a filter that fixes a level leaves
            // that level out of each line.
            for (int d = 0; d < it.getDimension(); d++)
            {
                sb.append(it.tuple().getElement(d).getLabel()).append(',');
            }
            walked.add(sb.toString() + value.apply(it));
        }
        return walked;
    }

    <T> T fromOtherSession(java.util.function.Function<ISession, T> read)
    {
        // The second session reads the host state, and it is closed in finally even when read
        // throws.
        ISession other = reopen();
        try
        {
            return read.apply(other);
        }
        finally
        {
            other.close();
        }
    }

    @Test
    void doublesAreWrittenAndReadBack()
    {
        IMultiDimData distance = session.openMultiDim("Distance");
        distance.setValue(new Tuple("Paris", "Rome"), 1106.0);
        distance.setValue(new Tuple("Amsterdam", "Berlin"), 580.0);
        // flush and then updateData send both writes; the other session reading 1106.0 shows they
        // reached the host.
        distance.flush();
        session.updateData();
        assertEquals(1106.0, fromOtherSession(s -> s.openMultiDim("Distance").getDouble(new Tuple("Paris", "Rome"))));
        assertEquals(580.0, distance.getDouble(new Tuple("Amsterdam", "Berlin")));
        // A pair that was never written reads 0.0.
        assertEquals(0.0, distance.getDouble(new Tuple("Rome", "Rome")));
    }

    @Test
    void intsStringsAndElements()
    {
        IMultiDimData population = session.openMultiDim("Population");
        IMultiDimData motto = session.openMultiDim("Motto");
        IMultiDimData twin = session.openMultiDim("Twin");
        population.setValue(new Tuple("Berlin"), 3645);
        motto.setValue(new Tuple("Rome"), "aeterna");
        IElement paris = twin.createElementValue();
        paris.setLabel("Paris");
        twin.setValue(new Tuple("Berlin"), paris);
        // With true, insert stores Oslo for Rome, which reads back below; with false, the insert
        // at the end refuses the label Nowhere.
        twin.insert(new Tuple("Rome"), "Oslo", true);
        session.updateData();
        // Amsterdam's 905 is never written in this test, so it comes from the sample project.
        assertEquals(List.of(3645, "aeterna", "Paris", "Oslo", 905), fromOtherSession(s -> List.of(
                s.openMultiDim("Population").getInt(new Tuple("Berlin")),
                s.openMultiDim("Motto").getString(new Tuple("Rome")),
                s.openMultiDim("Twin").getElement(new Tuple("Berlin")).getLabel(),
                s.openMultiDim("Twin").getElement(new Tuple("Rome")).getLabel(),
                s.openMultiDim("Population").getInt(new Tuple("Amsterdam")))));
        assertThrows(IxvovexException.class, () -> twin.insert(new Tuple("Paris"), "Nowhere", false));
    }

    @Test
    void wholeDomainInRowAndColumnMajorOrder()
    {
        IMultiDimData distance = session.openMultiDim("Distance");
        double[] values = new double[16];
        // Values 1 to 16 fill Distance, with four labels per level. Row-major order puts
        // (Amsterdam, Berlin) at index 0*4+1 = 1, value 2.0. Column-major order puts it at 1*4+0 =
        // 4, value 5.0, and puts (Berlin, Amsterdam) at index 1, value 2.0. This holds with
        // Amsterdam first and Berlin second on each level, as the asserts need.
        for (int i = 0; i < 16; i++)
        {
            values[i] = i + 1;
        }
        distance.setValues(values);
        session.updateData();
        assertEquals(2.0, fromOtherSession(s -> s.openMultiDim("Distance").getDouble(new Tuple("Amsterdam", "Berlin"))));
        distance.setValuesCMO(values);
        session.updateData();
        assertEquals(List.of(5.0, 2.0), fromOtherSession(s -> List.of(
                s.openMultiDim("Distance").getDouble(new Tuple("Amsterdam", "Berlin")),
                s.openMultiDim("Distance").getDouble(new Tuple("Berlin", "Amsterdam")))));
    }

    @Test
    void iteratorWalksInOrderAndSearches() throws Exception
    {
        IMultiDimData population = session.openMultiDim("Population");
        population.setValue(new Tuple("Paris"), 2100);
        session.updateData();
        // The walk comes in label order without Berlin, and reset makes a second walk give the
        // same list.
        IIterator it = population.createIterator(1);
        assertEquals(List.of("Amsterdam,905", "Paris,2100", "Rome,2873"), walk(it));
        it.reset();
        assertEquals(List.of("Amsterdam,905", "Paris,2100", "Rome,2873"), walk(it));
        IIterator search = population.createIterator();
        // lowerBound is not on IIterator, so it is looked up on the iterator's superclass and made
        // accessible.
        java.lang.reflect.Method lowerBound = search.getClass().getSuperclass().getMethod("lowerBound", Tuple.class);
        lowerBound.setAccessible(true);
        // lowerBound(Berlin) returns true and positions on Paris, the first walked label after
        // Berlin; walk then continues with next, so only Rome follows.
        assertEquals(true, lowerBound.invoke(search, new Tuple("Berlin")));
        assertEquals("Paris", search.tuple().getElement(0).getLabel());
        assertEquals(List.of("Rome,2873"), walk(search));
        it.close();
        search.close();
    }

    @Test
    void filtersAndViewsSeeTheirSlice()
    {
        IMultiDimData distance = session.openMultiDim("Distance");
        IFilter fromBerlin = distance.createFilter();
        // Fixing level 0 to Berlin leaves a one-level iterator, so each line names only the second
        // label.
        fromBerlin.restrict(0, "Berlin");
        assertEquals(List.of("Paris,878.0"), walk(distance.createIterator(fromBerlin, 10), IIterator::asDouble));
        IDataView view = distance.openView(fromBerlin);
        assertEquals(1, view.getCardinality());
        // The view takes tuples of its free level only, so Rome here writes the value for (Berlin,
        // Rome).
        view.setValue(new Tuple("Rome"), 1180.0);
        session.updateData();
        assertEquals(1180.0, fromOtherSession(s -> s.openMultiDim("Distance").getDouble(new Tuple("Berlin", "Rome"))));

        IFilter one = distance.createFilter();
        one.restrict(0, "Amsterdam");
        one.restrict(1, "Berlin");
        // With both levels fixed the view has no free level and is used as scalar data; its
        // iterator yields one empty tuple, printed "()".
        IScalarData single = (IScalarData)distance.openView(one);
        assertEquals(577.0, single.asDouble());
        IIterator scalar = ((IDataView)single).createIterator();
        assertTrue(scalar.next());
        assertEquals("()", scalar.tuple().toString());
        single.setValue(600.0);
        session.updateData();
        assertEquals(600.0, fromOtherSession(s -> s.openMultiDim("Distance").getDouble(new Tuple("Amsterdam", "Berlin"))));
    }

    @Test
    void emptyClearBuffersAndSelectiveUpdate()
    {
        IMultiDimData population = session.openMultiDim("Population");
        population.setValue(new Tuple("Berlin"), 1);
        // clearBuffers drops the unsent write, so updateData leaves Berlin at 0.
        session.clearBuffers();
        session.updateData();
        assertEquals(0, population.getInt(new Tuple("Berlin")));
        IMultiDimData motto = session.openMultiDim("Motto");
        motto.empty();
        assertEquals(0, motto.getCardinality());
        population.setValue(new Tuple("Berlin"), 2);
        // Only population is in the list given to updateData, and its new value reaches the host.
        session.updateData(new ArrayList<>(List.of(population)), 5);
        assertEquals((Integer)2, fromOtherSession(s -> s.openMultiDim("Population").getInt(new Tuple("Berlin"))));
        // Motto, emptied above, also reads as empty from a new session.
        assertEquals((Integer)0, fromOtherSession(s -> s.openMultiDim("Motto").getCardinality()));
    }

    @Test
    void changesOnTheHostReachTheClient()
    {
        IMultiDimData population = session.openMultiDim("Population");
        assertEquals(905, population.getInt(new Tuple("Amsterdam")));
        ISession other = reopen();
        // The other session's write reaches the host on its updateData; this session's updateData
        // then pulls the change in, so the already open population reads 921.
        other.openMultiDim("Population").setValue(new Tuple("Amsterdam"), 921);
        other.updateData();
        other.close();
        session.updateData();
        assertEquals(921, population.getInt(new Tuple("Amsterdam")));
    }

    @Test
    void wrongTuplesAreRefused()
    {
        IMultiDimData population = session.openMultiDim("Population");
        // An unknown label and a two-label tuple on one-level data are both refused.
        assertThrows(IxvovexException.class, () -> population.setValue(new Tuple("Atlantis"), 1));
        assertThrows(IxvovexException.class, () -> population.setValue(new Tuple("Paris", "Rome"), 1));
    }

    /**
     * Small buffers and one flush at a time make many flushes, each waiting for its completion;
     * small blocks make the iterator fetch many, in order, and search beyond what it holds.
     */
    @Test
    void manyFlushesAndBlocks() throws Exception
    {
        // Builds a project with Items 1 to 2000 and Weight over them, in a temp file that finally
        // deletes.
        StringBuilder items = new StringBuilder("set Items in Integers = 1");
        for (int i = 2; i <= 2000; i++)
        {
            items.append(", ").append(i);
        }
        java.nio.file.Path project = java.nio.file.Files.createTempFile("items", ".prj");
        java.nio.file.Files.writeString(project, items + "\nparameter Weight(Items) double\n");
        IConfig config = config();
        config.setMaxTransmitSize(5120);
        config.setMaxBufferSize(5120);
        config.setMaxFlush(1);
        ISession small = IXVOVEX.openSessionExt(m_HostURI, project.toString(), config, "");
        try
        {
            IMultiDimData weight = small.openMultiDim("Weight");
            double[] values = new double[2000];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = i + 1;
            }
            weight.setValues(values);
            small.updateData();
            assertEquals(2000, weight.getCardinality());
            // Integer labels must come back in order 1 to 2000, each with a value equal to its
            // label, across every fetched block.
            IIterator it = weight.createIterator(7);
            int n = 0;
            while (it.next())
            {
                n++;
                assertEquals(n, it.tuple().getElement(0).getIntLabel());
                assertEquals(n, it.asDouble());
            }
            assertEquals(2000, n);
            it.reset();
            java.lang.reflect.Method lowerBound = it.getClass().getSuperclass().getMethod("lowerBound", Tuple.class);
            lowerBound.setAccessible(true);
            // After reset, lowerBound on 1500 lands exactly on 1500, and next moves on to 1501.
            assertEquals(true, lowerBound.invoke(it, new Tuple(1500)));
            assertEquals(1500.0, it.asDouble());
            assertTrue(it.next());
            assertEquals(1501.0, it.asDouble());
        }
        finally
        {
            small.close();
            java.nio.file.Files.delete(project);
        }
    }
}
