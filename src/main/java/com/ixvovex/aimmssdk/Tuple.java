package com.ixvovex.aimmssdk;

/**
 * Tuple is a class to simplify passing of MMO's to the implementations
 * of the IDataView interface. Use it like this:
 * new Tuple("one","two")
 * or e.g. new Tuple(1,2,3)
 * to create a tuple and pass it to methods like getDouble, setValue, insert etc...
 * You can also mix up strings and ints like in new Tuple(1,2,3,"four")
 *
 */
public class Tuple
{
	/**
	 * Values returned by TupleArg.getType(); each argument is exactly one of the two.
	 */
	public static final int strlabel = 0;
	public static final int intlabel = 1;

	/**
	 * One entry per constructor argument, so the array length is the tuple's dimension.
	 */
	TupleArg[] m_Args;


	public TupleArg getArg(int dim)
	{
		// A dim outside 0 to getDimension() - 1 throws ArrayIndexOutOfBoundsException.
		return m_Args[dim];
	}

	public int getDimension()
	{
		return m_Args.length;
	}

	// Class defining attributes of a tuple
	public class TupleArg
	{
		int    m_type;
		String m_s;
		int    m_i;

		TupleArg(String label)
		{
			m_type = strlabel;
			m_s = label;
		}

		TupleArg(int label)
		{
			m_type = intlabel;
			m_i = label;
		}

		public String toString()
		{
			// String labels print quoted, integers bare: new Tuple("a",1) prints ('a',1).
			if ( m_type == strlabel )
				return "'"+m_s+"'";
			else
				return Integer.toString(m_i);
		}

		public int getType()
		{
			return m_type;
		}

		public int getIntVal()
		{
			// Reading the wrong kind throws instead of returning the unset field, which would be 0
			// or null.
			if ( m_type != intlabel )
				throw new IxvovexInvalidUseException("type of argument is not Integer");

			return m_i;
		}

		public String getStrVal()
		{
			if ( m_type != strlabel )
				throw new IxvovexInvalidUseException("type of argument is not String");

			return m_s;
		}
	}

	/**
	 * Create a tuple like:
	 * new Tuple("a","b",1)
	 * @param args
	 */
	public Tuple(Object... args)
	{
		m_Args = new TupleArg[args.length];

		// Integers become integer labels, Strings become string labels
		for ( int i = 0; i < args.length; i++ )
		{
			// Any other type, including null or a Long, throws IxvovexInvalidUseException; no
			// arguments give a zero-dimensional tuple.
			if ( args[i] instanceof Integer )
				m_Args[i] = new TupleArg(((Integer)args[i]).intValue());
			else
				if ( args[i] instanceof String )
					m_Args[i] = new TupleArg((String)args[i]);
				else
					throw new IxvovexInvalidUseException("Tuple can only be created with Integers or Strings");
		}
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("(");

		boolean first = true;
		for ( TupleArg ta: m_Args )
		{
			// A comma goes before every argument except the first.
			if ( first )
			{
				first = false;
			}
			else
				sb.append(",");

			sb.append(ta.toString());
		}

		sb.append(")");

		return sb.toString();
	}

}
