/*
 * Part of the stand-in for the engine host, which can't be had here: runs the statements of a
 * procedure on the project's data (see Project for their form).
 */
package com.ixvovex.stubs.enginehost;

import com.ixvovex.rapi4jvm.generated.RAPI.Valuerecord;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Evaluator
{
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|\\w+\\s*\\(\\s*\\w+\\s*\\)|\\w+|[-+*/()])");

    private final Project m_Project;
    private final Map<String, Project.Ident> m_Bound;
    private final BooleanSupplier m_Cancelled;
    private String[] m_Tokens;
    private int m_nPos;

    Evaluator(Project project, Map<String, Project.Ident> bound, BooleanSupplier cancelled)
    {
        m_Project = project;
        m_Bound = bound;
        m_Cancelled = cancelled;
    }

    /**
     * Runs the statements in order; the value of the return statement, or 0.
     */
    int run(List<String> statements)
    {
        for (String statement : statements)
        {
            if (m_Cancelled.getAsBoolean())
            {
                return 0;
            }
            if (statement.startsWith("return "))
            {
                return (int)Math.round(evaluate(statement.substring(7)));
            }
            else if (statement.startsWith("wait "))
            {
                long until = System.currentTimeMillis() + (long)(1000 * evaluate(statement.substring(5)));
                while (System.currentTimeMillis() < until && !m_Cancelled.getAsBoolean())
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ex)
                    {
                        return 0;
                    }
                }
            }
            else
            {
                int assign = statement.indexOf(":=");
                Project.Parameter target = (Project.Parameter)ident(statement.substring(0, assign).trim());
                double value = evaluate(statement.substring(assign + 2));
                synchronized (m_Project)
                {
                    target.set(new int[] { 0 }, Project.typed(Project.VT_DOUBLE, value, null));
                    m_Project.changed(target);
                }
            }
        }
        return 0;
    }

    private Project.Ident ident(String name)
    {
        Project.Ident ident = m_Bound.get(name.toLowerCase());
        if (ident == null)
        {
            ident = m_Project.m_Idents.get(name);
        }
        if (ident == null)
        {
            throw new IllegalArgumentException("unknown identifier '" + name + "'");
        }
        return ident;
    }

    double evaluate(String expression)
    {
        Matcher m = TOKEN.matcher(expression);
        java.util.List<String> tokens = new java.util.ArrayList<>();
        while (m.lookingAt())
        {
            tokens.add(m.group(1).replaceAll("\\s", ""));
            m.region(m.end(), expression.length());
        }
        if (!expression.substring(m.regionStart()).isBlank())
        {
            throw new IllegalArgumentException("cannot read '" + expression + "'");
        }
        m_Tokens = tokens.toArray(new String[0]);
        m_nPos = 0;
        synchronized (m_Project)
        {
            return sum();
        }
    }

    private String peek()
    {
        return m_nPos < m_Tokens.length ? m_Tokens[m_nPos] : "";
    }

    private double sum()
    {
        double value = product();
        while (peek().equals("+") || peek().equals("-"))
        {
            value = m_Tokens[m_nPos++].equals("+") ? value + product() : value - product();
        }
        return value;
    }

    private double product()
    {
        double value = factor();
        while (peek().equals("*") || peek().equals("/"))
        {
            value = m_Tokens[m_nPos++].equals("*") ? value * factor() : value / factor();
        }
        return value;
    }

    private double factor()
    {
        String token = m_Tokens[m_nPos++];
        if (token.equals("("))
        {
            double value = sum();
            m_nPos++;
            return value;
        }
        if (token.equals("-"))
        {
            return -factor();
        }
        if (Character.isDigit(token.charAt(0)))
        {
            return Double.parseDouble(token);
        }
        int open = token.indexOf('(');
        if (open < 0)
        {
            return number(((Project.Parameter)ident(token)).get(new int[] { 0 }));
        }
        String function = token.substring(0, open);
        Project.Ident over = ident(token.substring(open + 1, token.length() - 1));
        if (function.equals("card"))
        {
            return over instanceof Project.SetIdent ? ((Project.SetIdent)over).elements.size() : ((Project.Parameter)over).data.size();
        }
        double value = function.equals("product") ? 1 : 0;
        for (Valuerecord v : ((Project.Parameter)over).data.values())
        {
            value = function.equals("product") ? value * number(v) : value + number(v);
        }
        return value;
    }

    private static double number(Valuerecord v)
    {
        return v.type == Project.VT_DOUBLE ? v.dval : v.ival;
    }
}
