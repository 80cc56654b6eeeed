/*
 * Implements IFilter over a tuple of formal domain sets, where each level is free, fixed to one
 * element or restricted to a subset of its domain set. A fixed element sits in the tuple's element
 * for that level, and a restriction sits in m_DomainRestrictions with a raised reference count.
 * Each restrict method validates first, clears the level and then stores the new restriction. An
 * InternalException goes to the user callback rather than to the caller. createRapiFilter turns
 * this state into a RAPI filter; the session registers the filter on construction and receives
 * closeFilter on close.
 */
package com.ixvovex.rapi4jvm.core;

import com.ixvovex.aimmssdk.IxvovexMessageCode;
import com.ixvovex.aimmssdk.IElement;
import com.ixvovex.aimmssdk.IFilter;
import com.ixvovex.aimmssdk.ISetData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Filter implements IFilter
{
	private static Logger logger = LoggerFactory.getLogger( Filter.class );

	/**
	 * Named "Filter", so every message starts with "Filter: ".
	 */
	ErrorHandler 		m_ErrorHandler;

	/** Dimension should be equal to the dimension of the tuple! */
	BaseSet[] 			m_DomainRestrictions;
	/**
	 * Per level, the element holds the formal set (m_Set) and either a fixed element number or
	 * FreeElement.
	 */
	TupleImpl 			m_Tuple;
	Session				m_Session;

	// Copy constructor for Filter.
	Filter(Filter filter)
	{
		logger.trace( "copy-ctor");

		// The tuple is cloned so fixed elements stay independent, while restriction sets are
		// shared and their reference count raised. Each filter then releases only its own hold on
		// close.
		m_Tuple = (TupleImpl)(filter.m_Tuple.clone());
		int dim = m_Tuple.m_Dimension;

		m_DomainRestrictions = new BaseSet[dim];
		for (int d = 0; d < dim; ++d)
		{
			m_DomainRestrictions[d] = filter.m_DomainRestrictions[d];
			if (m_DomainRestrictions[d] != null)
				m_DomainRestrictions[d].increaseRefCnt();
		}

		m_Session = filter.m_Session;
		m_ErrorHandler = new ErrorHandler(m_Session, "Filter");
		m_Session.registerFilter(this);
	}

	Filter(BaseSet[] sets)
	{
		logger.trace("ctor");
		// sets must be non-empty: the session comes from sets[0] and the dimension from
		// sets.length.
		m_Tuple = new TupleImpl(sets[0].m_Session, sets.length, sets);
		int dim = m_Tuple.m_Dimension;

		m_DomainRestrictions = new BaseSet[dim];
		m_Session  = sets[0].m_Session;

		m_ErrorHandler = new ErrorHandler(m_Session, "Filter");
		m_Session.registerFilter(this);

		// FreeElement marks a level as not fixed to an element
		for (int level = 0; level < dim; ++level)
			m_Tuple.m_Elements[level].m_ElementNr = BaseElement.FreeElement;
	}

	/**
	 * Releases every restriction with internalClose, closes the tuple and unregisters from the
	 * session.
	 */
	@Override
	public void close()
	{
		logger.trace("close");
		try
		{
			int dim = m_Tuple.m_Dimension;

			for (int level = 0; level < dim; ++level)
			{
				if (m_DomainRestrictions[level] != null)
					 m_DomainRestrictions[level].internalClose();
			}
			m_Tuple.close();
			m_Session.closeFilter(this);
		}
		catch ( InternalException ex )
		{
			m_ErrorHandler.handleException(ex);
		}
	}


	void dtor()
	{
		logger.trace( "dtor" );

		// Only drops references; it releases nothing, unlike close.
		m_DomainRestrictions 	= null;
		m_Session 		= null;
		m_Tuple 		= null;
	}

	/**
	 * Returns the level to free. Both kinds of restrict call this first, so a level never holds an
	 * element and a domain restriction at once.
	 */
	private void clear(int level) throws InternalException
	{
		logger.trace( "clear" );
		if (m_DomainRestrictions[level] != null)
		{
			m_DomainRestrictions[level].internalClose();
			m_DomainRestrictions[level] = null;
		}
		m_Tuple.m_Elements[level].m_ElementNr = BaseElement.FreeElement;
	}

	@Override
	public void restrict(int level, ISetData domain)
	{
		logger.trace( "restrict level {} to domain {}",level, domain );
		try
		{
			// The check runs before clear, so a failing set leaves the earlier restriction in
			// place.
			checkSetCompatible(level, (BaseSet)domain);

			clear(level);
			m_DomainRestrictions[level] = (BaseSet) domain;
			// This hold is balanced by internalClose in clear or close.
			m_DomainRestrictions[level].increaseRefCnt();
		}
		catch ( InternalException ex )
		{
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void restrict(int level, IElement element)
	{
		logger.trace( "restrict level {} to element {}",level, ((BaseElement)element).getElementNr() );

		/* TODO: check level range */
		BaseElement elem = (BaseElement) element;

		try
		{
			// localError throws, so an unassigned element skips the rest.
			if (!elem.validNumber())
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,  "Element is not assigned." );

			checkSetCompatible(level, elem.getSet());

			clear(level);
			// Only the element number is copied into the tuple's own element; the passed element
			// is not kept.
			m_Tuple.m_Elements[level].setElementNr(elem.getElementNr());
		}
		catch ( InternalException ex )
		{
			m_ErrorHandler.handleException(ex);
		}
	}

	@Override
	public void restrict(int level, String label)
	{
		/* TODO: check level range */
		Element elem = m_Tuple.m_Elements[level];
		try
		{
			// The label is checked against the formal set of this level, not against any current
			// restriction.
			if (!elem.m_Set.contains(label))
			{
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
						String.format("Label '%s' is not part of domain set '%s' on level %d.",
								label,
								elem.m_Set.m_Name,
								level));
			}

			clear(level);
			elem.setLabel(label);
		}
		catch ( InternalException ex )
		{
			m_ErrorHandler.handleException(ex);
		}
	}

	/**
	 * Same as the String version but with an integer label, set through setIntLabel.
	 */
	@Override
	public void restrict(int level, int label)
	{
		try
		{
			Element elem = m_Tuple.m_Elements[level];
			if (!elem.m_Set.contains(label))
			{
				m_ErrorHandler.localError(IxvovexMessageCode.AM_InvalidUse,
						String.format("Label '%s' is not part of domain set '%s' on level %d.",
								label,
								elem.m_Set.m_Name,
								level));
			}

			clear(level);
			elem.setIntLabel(label);
		}
		catch ( InternalException ex )
		{
			m_ErrorHandler.handleException(ex);
		}
	}


	boolean isFixed(int level)
	{
		// A level counts as fixed as long as its element number is not FreeElement.
		return m_Tuple.m_Elements[level].m_ElementNr != BaseElement.FreeElement ;
	}

	IElement getElement(int level)
	{
		return m_Tuple.m_Elements[level];
	}


	ISetData getDomain(int level)
	{
		return m_DomainRestrictions[level];
	}

	/** Returns the resulting dimension of the filter after applying. */
	int createRapiFilter(BaseSet[] domains, com.ixvovex.rapi4jvm.generated.RAPI.Filter rapifilter) throws InternalException
	{
		// Both checks throw: domains must match the filter dimension and be element-compatible
		// level by level.
		if (domains.length != m_Tuple.getDimension())
		{
			m_ErrorHandler.localError( IxvovexMessageCode.AM_InvalidUse, "This filter dimension does not match the number of indexd omains." );

		}

		for (int i = 0; i < domains.length; i++)
		{
			if (!domains[i].elementCompatible(m_Tuple.getElement(i)))
			{
				m_ErrorHandler.localError( IxvovexMessageCode.AM_InvalidUse, "Root sets mismatch." );
			}

		}

		rapifilter.domains  = new String[domains.length];
		rapifilter.elements = new int[domains.length];

		// Each fixed level removes one dimension. With three domains and only level 1 fixed,
		// elements become [Free, nr, Free] and 2 is returned.
		int reducedDimension = domains.length;
		for (int i = 0; i < domains.length; i++)
		{
			/* NOTE Element considered restricted before DomainRestriction! */
			if (isFixed(i))
			{
				rapifilter.domains[i] = "";
				rapifilter.elements[i] = m_Tuple.m_Elements[i].m_ElementNr;
				--reducedDimension;
			}
			else
			{
				rapifilter.elements[i] = BaseElement.FreeElement;
				// A restriction name is sent only when it differs from the domain passed for that
				// level; an equal or absent one gives "", which means no restriction.
				if (m_DomainRestrictions[i] != null && m_DomainRestrictions[i] != domains[i])
				{
					rapifilter.domains[i] = m_DomainRestrictions[i].getName();
				}
				else
					rapifilter.domains[i] = "";
			}
		}
		return reducedDimension;
	}

	/** checks whether the element space of the actual domain set matches
	 *  that of the formal domain set on the given level, and whether the
	 *  actual domain set is a subset of the formal one.*/
	void checkSetCompatible(int level, ISetData domain) throws InternalException
	{
		BaseSet formalSet = m_Tuple.m_Elements[level].m_Set;
		BaseSet activeSet = (BaseSet)domain;

		// Element spaces are compared by reference; a mismatch throws before the subset test.
		if (formalSet.getElementSpace() != activeSet.getElementSpace())
		{
			m_ErrorHandler.localError( IxvovexMessageCode.AM_InvalidUse,
							  "Filter level " + level + " ('" + formalSet.getName() + "') is not compatible with "
							  + "specified set '" + activeSet.getName() + "'.");
		}

		// The subset test is skipped when the actual set is the formal set itself.
		if ( activeSet != formalSet )
		{
			if ( !activeSet.isSubSetOf( formalSet, true ) )
			{
				m_ErrorHandler.localError( IxvovexMessageCode.AM_InvalidUse, "Specified set '"
					+ activeSet.getName() + "' is not a subset of domain - filter level "
					+ level + " ('" + formalSet.getName() + "')." );
			}
		}
	}

	int getDimension()
	{
		return m_Tuple.getDimension();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Filter<");
		appendFilterDescription(sb);
		sb.append(">");
		return sb.toString();
	}

	/**
	 * Writes "@" plus the element text for a fixed level, the restriction name for a restricted
	 * level and "*" otherwise, separated by commas. For example, a 2-level filter with only level
	 * 0 fixed gives "@" plus that element's text, then ",*".
	 */
	void appendFilterDescription(StringBuilder sb)
	{
		for (int d = 0; d < getDimension(); ++d)
		{
			if (d > 0) sb.append(",");

			if (isFixed(d))
			{
				sb.append("@");
				sb.append(getElement(d).toString());
			}
			else
			{
				BaseSet activeDomain = m_DomainRestrictions[d];
				if (activeDomain != null
					&& activeDomain != m_Tuple.m_Elements[d].m_Set)
				{
					sb.append(activeDomain.getName());
				}
				else
					sb.append("*");
			}
		}

	}
}
