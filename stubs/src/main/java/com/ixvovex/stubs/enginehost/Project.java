/*
 * Part of the stand-in for the engine host, which can't be had here: the data of a project, read
 * from a plain-text project file, shared by every session that opens the same file.
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.Valuerecord;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A project file declares, one a line ('#' starts a comment):
 * <pre>
 * set NAME [= label, ...]                      a root set of labels
 * set NAME in PARENT [= label, ...]            a subset of a root set, a subset, or Integers
 * parameter NAME[(SET, ...)] TYPE [in RANGE] [default VALUE] [= VALUE | = label, ...: VALUE; ...]
 * procedure NAME(ARG TYPE, ...) = STATEMENT; ...
 * </pre>
 * A procedure's arguments are scalar parameters named NAME.ARG. Its statements are
 * {@code SCALAR := EXPRESSION}, {@code wait EXPRESSION} (seconds) and {@code return EXPRESSION};
 * an expression adds, subtracts, multiplies and divides numbers, scalar parameters, arguments,
 * and sum(P), product(P) or card(S) over a parameter's values or a set's elements.
 * TYPE is double, int, string or element; an element parameter names its range set. Labels of
 * root sets are element numbers 1, 2, ... (0 is the empty element); an integer is element number
 * label + INT_OFFSET.
 */
class Project
{
    static final int INT_OFFSET = 1073741822;
    static final String INTEGERS = "Integers";

    static final int VT_DOUBLE = 1;
    static final int VT_INT = 2;
    static final int VT_ELEMENT = 3;
    static final int VT_STRING = 5;

    /** Type codes of the host interface. */
    static final int RT_ROOT_SET = 0x09, RT_SUB_SET = 0x0a, RT_INT_SET = 0x0b, RT_SCALAR = 0x10, RT_MULTI_DIM = 0x20;

    abstract static class Ident
    {
        String name;
        int version = 1;

        abstract int typeCode();
    }

    static class SetIdent extends Ident
    {
        /** null for a root set */
        SetIdent parent;
        SetIdent root;
        /** the labels of a root set; index 0 is the empty element, "" a deleted element */
        List<String> labels;
        TreeSet<Integer> elements = new TreeSet<>();

        boolean isInteger()
        {
            return root == null ? INTEGERS.equals(name) : root.isInteger();
        }

        @Override
        int typeCode()
        {
            return parent == null ? RT_ROOT_SET : isInteger() ? RT_INT_SET : RT_SUB_SET;
        }

        /** The element number of a label, or -1 when there is none. */
        int elementOf(String label)
        {
            if (isInteger())
            {
                try
                {
                    return Integer.parseInt(label.trim()) + INT_OFFSET;
                }
                catch (NumberFormatException ex)
                {
                    return -1;
                }
            }
            for (int i = 1; i < root().labels.size(); i++)
            {
                if (root().labels.get(i).equalsIgnoreCase(label))
                {
                    return i;
                }
            }
            return -1;
        }

        SetIdent root()
        {
            return root == null ? this : root;
        }
    }

    static class Parameter extends Ident
    {
        int valueType;
        SetIdent range;
        SetIdent[] domain = new SetIdent[0];
        Valuerecord defaultValue = new Valuerecord();
        TreeMap<int[], Valuerecord> data = new TreeMap<>(Arrays::compare);

        @Override
        int typeCode()
        {
            return (domain.length == 0 ? RT_SCALAR : RT_MULTI_DIM) + (valueType == VT_STRING ? 5 : valueType == VT_ELEMENT ? 4 : valueType == VT_DOUBLE ? 3 : 2);
        }

        Valuerecord get(int[] tuple)
        {
            Valuerecord v = data.get(tuple);
            return v != null ? v : defaultValue;
        }

        /** Stores the value as this parameter's type; a default value removes the tuple. */
        void set(int[] tuple, Valuerecord value)
        {
            Valuerecord v = typed(valueType, value.type == VT_DOUBLE ? value.dval : value.ival, value.sval);
            if (sameValue(v, defaultValue))
            {
                data.remove(tuple);
            }
            else
            {
                data.put(tuple.clone(), v);
            }
        }
    }

    static class Procedure extends Ident
    {
        List<Parameter> arguments = new ArrayList<>();
        List<String> statements = new ArrayList<>();

        @Override
        int typeCode()
        {
            return 0;
        }
    }

    /** Sessions that watch this project, told of every change. */
    interface Watcher
    {
        void dataChanged(String name);

        void labelsChanged(String rootSet);
    }

    final Map<String, Ident> m_Idents = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<Watcher> m_Watchers = new CopyOnWriteArrayList<>();

    static Valuerecord typed(int valueType, double number, String text)
    {
        Valuerecord v = new Valuerecord();
        v.type = valueType;
        if (valueType == VT_DOUBLE)
        {
            v.dval = number;
        }
        else if (valueType == VT_STRING)
        {
            v.sval = text == null ? "" : text;
        }
        else
        {
            v.ival = (int)number;
        }
        return v;
    }

    static boolean sameValue(Valuerecord a, Valuerecord b)
    {
        return a.dval == b.dval && a.ival == b.ival && a.sval.equals(b.sval);
    }

    synchronized void changed(Ident ident)
    {
        ident.version++;
        for (Watcher w : m_Watchers)
        {
            w.dataChanged(ident.name);
        }
    }

    synchronized void labelsChanged(SetIdent root)
    {
        for (Watcher w : m_Watchers)
        {
            w.labelsChanged(root.name);
        }
    }

    /** The element numbers of new labels of a root set, in their order; existing labels keep theirs. */
    synchronized int[] addLabels(SetIdent root, String[] labels)
    {
        int[] numbers = new int[labels.length];
        for (int i = 0; i < labels.length; i++)
        {
            numbers[i] = root.elementOf(labels[i]);
            if (numbers[i] < 0 || root.labels.get(numbers[i]).isEmpty())
            {
                root.labels.add(labels[i]);
                numbers[i] = root.labels.size() - 1;
            }
            root.elements.add(numbers[i]);
        }
        changed(root);
        labelsChanged(root);
        return numbers;
    }

    /**
     * Removes elements from a set and from every set and parameter under it; from a root set of
     * labels they are deleted.
     */
    synchronized void removeElements(SetIdent set, Set<Integer> numbers)
    {
        for (Ident ident : m_Idents.values())
        {
            if (ident instanceof SetIdent && isUnder((SetIdent)ident, set) && ((SetIdent)ident).elements.removeAll(numbers))
            {
                changed(ident);
            }
            else if (ident instanceof Parameter)
            {
                Parameter p = (Parameter)ident;
                for (int d = 0; d < p.domain.length; d++)
                {
                    final int dim = d;
                    if (isUnder(p.domain[d], set) && p.data.keySet().removeIf(t -> numbers.contains(t[dim])))
                    {
                        changed(p);
                    }
                }
            }
        }
        if (set.parent == null && !set.isInteger())
        {
            for (int n : numbers)
            {
                set.labels.set(n, "");
            }
            labelsChanged(set);
        }
    }

    static boolean isUnder(SetIdent set, SetIdent ancestor)
    {
        for (SetIdent s = set; s != null; s = s.parent)
        {
            if (s == ancestor)
            {
                return true;
            }
        }
        return false;
    }

    //
    // the project file
    //

    private static final Pattern SET = Pattern.compile("set\\s+(\\w+)(?:\\s+in\\s+(\\w+))?\\s*(?:=(.*))?");
    private static final Pattern PROCEDURE = Pattern.compile("procedure\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*=(.*)");
    private static final Pattern PARAMETER = Pattern.compile(
            "parameter\\s+(\\w+)\\s*(?:\\(([^)]*)\\))?\\s+(double|int|string|element)(?:\\s+in\\s+(\\w+))?(?:\\s+default\\s+(\"[^\"]*\"|\\S+))?\\s*(?:=(.*))?");

    static Project load(Path file) throws IOException
    {
        Project project = new Project();
        SetIdent integers = new SetIdent();
        integers.name = INTEGERS;
        project.m_Idents.put(INTEGERS, integers);
        int lineNr = 0;
        for (String line : Files.readAllLines(file))
        {
            lineNr++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            try
            {
                project.declare(line);
            }
            catch (RuntimeException ex)
            {
                throw new IOException(file + ":" + lineNr + ": " + ex.getMessage(), ex);
            }
        }
        return project;
    }

    private void declare(String line)
    {
        Matcher m;
        if ((m = SET.matcher(line)).matches())
        {
            SetIdent set = new SetIdent();
            set.name = m.group(1);
            if (m.group(2) == null)
            {
                set.labels = new ArrayList<>(List.of(""));
            }
            else
            {
                set.parent = set(m.group(2));
                set.root = set.parent.root();
            }
            m_Idents.put(set.name, set);
            for (String label : list(m.group(3), ","))
            {
                set.elements.add(set.parent == null ? addLabels(set, new String[] { label })[0] : member(set.parent, label));
            }
        }
        else if ((m = PARAMETER.matcher(line)).matches())
        {
            Parameter p = new Parameter();
            p.name = m.group(1);
            List<String> domain = list(m.group(2), ",");
            p.domain = new SetIdent[domain.size()];
            for (int i = 0; i < p.domain.length; i++)
            {
                p.domain[i] = set(domain.get(i));
            }
            p.valueType = Map.of("double", VT_DOUBLE, "int", VT_INT, "string", VT_STRING, "element", VT_ELEMENT).get(m.group(3));
            if (p.valueType == VT_ELEMENT)
            {
                if (m.group(4) == null)
                {
                    throw new IllegalArgumentException("element parameter " + p.name + " names no range set");
                }
                p.range = set(m.group(4));
            }
            p.defaultValue = m.group(5) == null ? typed(p.valueType, 0, "") : value(p, m.group(5));
            m_Idents.put(p.name, p);
            if (p.domain.length == 0 && m.group(6) != null)
            {
                p.set(new int[] { 0 }, value(p, m.group(6)));
            }
            else
            {
                for (String entry : list(m.group(6), ";"))
                {
                    int colon = entry.lastIndexOf(':');
                    List<String> labels = list(entry.substring(0, colon), ",");
                    int[] tuple = new int[p.domain.length];
                    for (int i = 0; i < tuple.length; i++)
                    {
                        tuple[i] = member(p.domain[i], labels.get(i));
                    }
                    p.set(tuple, value(p, entry.substring(colon + 1)));
                }
            }
        }
        else if ((m = PROCEDURE.matcher(line)).matches())
        {
            Procedure proc = new Procedure();
            proc.name = m.group(1);
            for (String arg : list(m.group(2), ","))
            {
                String[] nameAndType = arg.split("\\s+");
                declare("parameter " + nameAndType[0] + " " + nameAndType[1]);
                Parameter p = (Parameter)m_Idents.remove(nameAndType[0]);
                p.name = proc.name + "." + p.name;
                m_Idents.put(p.name, p);
                proc.arguments.add(p);
            }
            proc.statements = list(m.group(3), ";");
            m_Idents.put(proc.name, proc);
        }
        else
        {
            throw new IllegalArgumentException("not a declaration: " + line);
        }
    }

    SetIdent set(String name)
    {
        Ident ident = m_Idents.get(name);
        if (!(ident instanceof SetIdent))
        {
            throw new IllegalArgumentException("no set " + name);
        }
        return (SetIdent)ident;
    }

    /** The element number of a label of the set; Integers holds every integer. */
    int member(SetIdent set, String label)
    {
        int n = set.elementOf(label);
        if (n < 0 || !(INTEGERS.equals(set.name) || set.elements.contains(n)))
        {
            throw new IllegalArgumentException("'" + label + "' is not in " + set.name);
        }
        return n;
    }

    private Valuerecord value(Parameter p, String text)
    {
        text = text.trim();
        if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 1)
        {
            text = text.substring(1, text.length() - 1);
        }
        switch (p.valueType)
        {
            case VT_DOUBLE:
                return typed(VT_DOUBLE, Double.parseDouble(text), null);
            case VT_INT:
                return typed(VT_INT, Integer.parseInt(text), null);
            case VT_ELEMENT:
                return typed(VT_ELEMENT, text.isEmpty() ? 0 : member(p.range, text), null);
            default:
                return typed(VT_STRING, 0, text);
        }
    }

    private static List<String> list(String text, String separator)
    {
        List<String> items = new ArrayList<>();
        if (text != null)
        {
            for (String item : text.split(separator))
            {
                if (!item.isBlank())
                {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }
}
