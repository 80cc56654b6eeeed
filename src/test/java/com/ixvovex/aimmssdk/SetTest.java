/*
 * Exercises set reading and writing through an SDK session and checks what a second session opened
 * by reopen() sees afterwards. The tests share the inherited session on a small project: a root
 * set Cities, its subset BigCities, the integer sets Years and Integers, and the element scalar
 * Capital. Changes are made through ISetData, IElement and IScalarData, pushed with updateData,
 * and then compared by walking iterators. The expected lists show that a subset iterates its
 * labels in the order of their ordinals in Cities, with labels new to Cities placed last.
 */
package com.ixvovex.aimmssdk;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sets and elements on the engine-host stand-in.
 */
class SetTest extends SdkTestBase
{
    /**
     * Collects the labels in iterator order and closes the iterator; most tests compare its result
     * against an expected list.
     */
    static List<String> labels(ISetData set)
    {
        List<String> labels = new ArrayList<>();
        ISetIterator it = set.createIterator();
        while (it.next())
        {
            labels.add(it.element().getLabel());
        }
        it.close();
        return labels;
    }

    @Test
    void rootSetIsRead()
    {
        // The ordinals are expected to run from 1 in the order the iterator walks the root set.
        ISetData cities = session.openSet("Cities");
        assertEquals(4, cities.getCardinality());
        assertTrue(cities.contains("Paris"));
        assertFalse(cities.contains("Oslo"));
        ISetIterator it = cities.createIterator();
        List<String> walked = new ArrayList<>();
        while (it.next())
        {
            walked.add(it.element().getOrdinal() + ":" + it.element().getLabel());
        }
        assertEquals(List.of("1:Amsterdam", "2:Berlin", "3:Paris", "4:Rome"), walked);
    }

    @Test
    void rootSetChangesReachTheHost()
    {
        ISetData cities = session.openSet("Cities");
        cities.add("Oslo");
        cities.appendLabels("Lima", "Kyiv");
        // Removing Berlin from the root set also drops it from BigCities: the reopened session
        // below sees only Paris there.
        cities.remove("Berlin");
        session.updateData();
        // New labels go after the surviving ones, in the order they were added.
        assertEquals(List.of("Amsterdam", "Paris", "Rome", "Oslo", "Lima", "Kyiv"), labels(cities));

        ISession other = reopen();
        try
        {
            assertEquals(List.of("Amsterdam", "Paris", "Rome", "Oslo", "Lima", "Kyiv"), labels(other.openSet("Cities")));
            assertEquals(List.of("Paris"), labels(other.openSet("BigCities")));
        }
        finally
        {
            other.close();
        }
        // setLabels replaces the whole contents rather than adding, so only Rome and Bern remain.
        cities.setLabels("Rome", "Bern");
        session.updateData();
        assertEquals(List.of("Rome", "Bern"), labels(cities));
    }

    @Test
    void subsetTakesOnlyElementsOfItsRoot()
    {
        ISetData big = session.openSet("BigCities");
        big.add("Rome");
        big.remove("Berlin");
        session.updateData();
        assertEquals(List.of("Paris", "Rome"), labels(big));
        IElement year = session.openSet("Years").createElement();
        year.setIntLabel(2021);
        // A subset only accepts elements of its root set, and the message names that root.
        IxvovexInvalidUseException ex = assertThrows(IxvovexInvalidUseException.class, () -> big.add(year));
        assertTrue(ex.getMessage().endsWith("This is not an element of Cities."), ex.getMessage());

        // Adding an unknown label by string is allowed: it creates the label in Cities as well, as
        // the last assertion checks.
        big.add("Atlantis");
        session.updateData();
        assertEquals(List.of("Paris", "Rome", "Atlantis"), labels(big));
        assertTrue(session.openSet("Cities").contains("Atlantis"));
    }

    @Test
    void integerSets()
    {
        ISetData years = session.openSet("Years");
        years.add(2030);
        years.appendLabels(2040, 2041);
        session.updateData();
        assertTrue(years.contains(2040));
        assertFalse(years.contains(1999));
        List<Integer> walked = new ArrayList<>();
        ISetIterator it = years.createIterator();
        while (it.next())
        {
            walked.add(it.element().getIntLabel());
        }
        assertEquals(List.of(2020, 2021, 2022, 2030, 2040, 2041), walked);
        ISetData integers = session.openSet("Integers");
        assertTrue(integers.contains(-7));
        // A large value that is not in the set; the check stops at membership.
        assertFalse(integers.contains(1073741820));
    }

    @Test
    void integerIteratorPositionsByLabel() throws Exception
    {
        ISetIterator it = session.openSet("Integers").createIterator();
        // The call goes through reflection on the iterator's runtime class, and setAccessible lets
        // invoke succeed even when that class is not public.
        java.lang.reflect.Method lowerBoundLabel = it.getClass().getMethod("lowerBoundLabel", int.class);
        lowerBoundLabel.setAccessible(true);
        assertEquals(false, lowerBoundLabel.invoke(it, 1073741821));
        // After positioning on label 5, the next call to next() yields 6.
        assertEquals(true, lowerBoundLabel.invoke(it, 5));
        assertTrue(it.next());
        assertEquals(6, it.element().getIntLabel());
    }

    @Test
    void elementsAddAndRemove()
    {
        ISetData cities = session.openSet("Cities");
        ISetData big = session.openSet("BigCities");
        IElement e = cities.createElement();
        assertTrue(e.check_setLabel("Rome"));
        // An element's setLabel only accepts labels already in Cities, unlike set.add(String).
        assertFalse(e.check_setLabel("Atlantis"));
        e.setLabel("Rome");
        big.add(e);
        // Cities has four elements, so ordinal 99 is rejected.
        assertFalse(e.check_setOrdinal(99));
        e.setOrdinal(1);
        assertEquals("Amsterdam", e.getLabel());
        // The same IElement, now pointing at Amsterdam, adds a second element to the subset.
        big.add(e);
        IElement berlin = big.createElement();
        berlin.setLabel("Berlin");
        big.remove(berlin);
        IElement year = session.openSet("Years").createElement();
        assertTrue(year.check_setIntLabel(2021));
        session.updateData();
        assertEquals(List.of("Amsterdam", "Paris", "Rome"), labels(big));

        IScalarData capital = session.openScalar("Capital");
        e.setLabel("Rome");
        capital.setValue(e);
        session.updateData();
        ISession other = reopen();
        try
        {
            assertEquals("Rome", other.openScalar("Capital").asElement().getLabel());
        }
        finally
        {
            other.close();
        }
    }

    @Test
    void emptiedSetHasNoElements() throws Exception
    {
        ISetData big = session.openSet("BigCities");
        big.empty();
        assertEquals(0, big.getCardinality());
        IElement paris = session.openSet("Cities").createElement();
        paris.setLabel("Paris");
        ISetIterator it = big.createIterator();
        java.lang.reflect.Method lowerBound = it.getClass().getMethod("lowerBound", IElement.class);
        lowerBound.setAccessible(true);
        assertEquals(false, lowerBound.invoke(it, paris));
        ISession other = reopen();
        try
        {
            assertEquals(0, other.openSet("BigCities").getCardinality());
        }
        finally
        {
            other.close();
        }
    }

    @Test
    void newLabelsAreRenumberedEverywhereTheyWereUsed()
    {
        ISetData cities = session.openSet("Cities");
        ISetData big = session.openSet("BigCities");
        IScalarData capital = session.openScalar("Capital");
        big.add("Oslo");
        IElement oslo = cities.createElement();
        // Oslo is only pending in Cities until updateData, yet the element can already take it as
        // its label.
        oslo.setLabel("Oslo");
        big.add("Amsterdam");
        session.updateData();
        assertEquals("Oslo", oslo.getLabel());
        capital.setValue(oslo);
        session.updateData();
        assertEquals(List.of("Amsterdam", "Berlin", "Paris", "Oslo"), labels(big));
        ISession other = reopen();
        try
        {
            assertEquals("Oslo", other.openScalar("Capital").asElement().getLabel());
            // Cities has grown from four to five elements, Oslo being its one new label.
            assertEquals(5, other.openSet("Cities").getCardinality());
        }
        finally
        {
            other.close();
        }
    }
}
