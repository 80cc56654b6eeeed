package com.ixvovex.rapi4jvm.core;

import bak.pcj.IntIterator;
import bak.pcj.set.IntRangeSet;

import com.ixvovex.rapi4jvm.generated.RAPI.Status;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LabelElementSpaceData extends GeneralDataReceiver {
	private static Logger logger = LoggerFactory.getLogger(LabelElementSpaceData.class);

	/**
	 * Indexed by element number; empty strings mark holes or deactivated elements.
	 */
	String[] m_arrayLabels = null; 
	// hole positions (empty labels), used to convert between ordinal numbers and element numbers
	IntRangeSet m_Holes = new IntRangeSet();

	/**
	 * Case-insensitive, so labels differing only in case map to a single element number.
	 */
	private Map<String, Integer> m_LabelToElement = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
	private LabelElementSpace m_ElementSpace;
	boolean m_bRequestHandled = false;
	private int m_requestNumber = 0;
	private int m_LabelsReceived = 0;
	static final int NO_OFFSET = -5;
	/**
	 * NO_OFFSET (-5) can never equal m_Holes.size()-1, which is at least -1.
	 */
	private int m_OrdOffset = NO_OFFSET; // used to convert elnr to ordnr. -5 is no offset (not satisfied holes condition)

	@Override
	boolean dataReceived() {
		return m_bRequestHandled;
	}

	public LabelElementSpaceData(Session session) {
		super(session, "");
	}

	void setElementSpace(LabelElementSpace elementSpace) {
		m_ElementSpace = elementSpace;
		m_Name = m_ElementSpace.m_Name;
	}

	@Override
	void dtor() {
		m_Lock.lock();
		try {
			m_bRequestHandled = true;
			// Setting the handled flag and signalling wakes any thread still waiting for labels.
			++m_requestNumber; // make sure that all pending functions are
								// ignored!
			m_Condition.signalAll();

			m_ElementSpace = null;
			m_arrayLabels = null;
			m_LabelToElement = null;
			m_Holes = null;
		} finally {
			m_Lock.unlock();
		}
	}

	int getRequestNr() {
		int ret = 0;
		m_Lock.lock();
		try {
			ret = m_requestNumber;
		} finally {
			m_Lock.unlock();
		}
		return ret;
	}

	void newElementNumbers(int requestNr, int[] nrs, Status status) {
		m_Lock.lock();
		try {
			// Also null after dtor, so late callbacks land here.
			if (m_ElementSpace == null)
				return; // not possible to construct callbacks for renumbered elements
						// if element doesn't exist anymore

			if (!m_ElementSpace.m_Session.callbackOK(requestNr, status))
				return;
			m_ElementSpace.renumber(requestNr, nrs);
		} finally {
			m_Lock.unlock();
		}
	}

	// called by session
	void onElementNames(int requestNr, int totalLength, int offset, String[] names, Status status) {
		logger.debug("{}: onElementNames (reqNr:{})", m_Name, requestNr);
		m_Lock.lock();
		try {
			// Answers for a request number that reset, dtor or a timeout has since bumped are
			// dropped.
			if (requestNr != m_requestNumber) {
				// do not handle old requests, a new requests has been issued!
				return;
			}

			if (!setStatus_nolock(status)) {
				// error. No further handling needed. Original error is
				// thrown after leaving the session lock!
				++m_requestNumber; // renew requestnumber to prevent
									// handling of old callbacks
				signalRequestCompleted();
				return;
			}

			// The first chunk, or a change in total size, allocates the array; later chunks fill
			// it at their offsets.
			if (m_arrayLabels == null || m_arrayLabels.length != totalLength) {
				m_ElementSpace.m_nrLabels = totalLength; // report status change for iteration-validation
				m_arrayLabels = new String[totalLength];
			}

			for (int i = 0; i < names.length; ++i) {
				final int elnr = offset + i;
				m_arrayLabels[elnr] = names[i];
				// also handle holes
				if ("".equals(names[i]))
					m_Holes.add(elnr);
			}
			m_LabelsReceived += names.length;

			// Completion is counted in labels, not chunks. With totalLength 0 the first empty
			// chunk completes at once.
			if (m_arrayLabels.length == m_LabelsReceived) {
				constructMap();
				signalRequestCompleted();
			}
		} finally {
			m_Lock.unlock();
		}
	}

	int ordToElNr(int ord) {
		assert dataReceived();
		if (m_OrdOffset != NO_OFFSET) {
			// Ordinals are 1-based. With holes {0,1,2} the offset is 2, so ord 1 maps to element
			// 3.
			final int ret = ord + m_OrdOffset;
			if (ret >= m_arrayLabels.length)
				return BaseElement.ElementNotPresent; // don't throw! invalid ordnr is not an error
			return ret;

		} else {
			assert !m_Holes.isEmpty();
			// Count the holes that lie before the requested ordinal position.
			int totalmissing = 0;
			IntIterator it = m_Holes.iterator();
			while (it.hasNext()) {
				final int val = it.next();

				// stop scanning once the holes lie beyond the requested position
				if (val >= ord + totalmissing)
					break;
				++totalmissing;
			}

			// If we exceed the label array dimensions after mapping just return
			// an invalid element number
			if ((ord + totalmissing) > m_arrayLabels.length)
				return BaseElement.ElementNotPresent;
			return ord + totalmissing - 1; // -1 because function is not zero based
		}
	}

	int elNrToOrd(int elem) {
		assert dataReceived();
		if (m_OrdOffset != NO_OFFSET) {
			return elem - m_OrdOffset;
		} else {
			assert !m_Holes.isEmpty();
			// Holes {0,5}, elem 6: two smaller holes, so ord = 6 + 1 - 2 = 5.
			final int nrSmallerElementsMissing = m_Holes.headSet(elem).size();

			return elem + 1 - nrSmallerElementsMissing;
		}
	}

	/**
	 * Returns the new request number that the next label request has to carry, so earlier answers
	 * are ignored.
	 */
	int reset() {
		logger.trace("{}: reset", m_Name);

		int reqNo = -1;
		m_Lock.lock();
		try {
			++m_requestNumber;
			m_arrayLabels = null;
			m_LabelToElement.clear();
			m_bRequestHandled = false;
			m_LabelsReceived = 0;
			m_Holes.clear();
			reqNo = m_requestNumber;
		} finally {
			m_Lock.unlock();
		}
		return reqNo;
	}

	private void constructMap() {
		logger.trace("{}: constructMap (reqNr:{})", m_Name);

		assert m_Lock.isHeldByCurrentThread();
		assert m_LabelToElement.isEmpty();
		final int size = m_arrayLabels.length;
		for (int i = 0; i < size; ++i) {
			final String label = m_arrayLabels[i];
			// Holes and deactivated elements are left out of the lookup map. Every slot is filled
			// once all labels are received.
			if (!label.isEmpty()) {
				// For labels equal apart from case, the higher element number replaces the lower
				// one.
				m_LabelToElement.put(label, i);
			}
		}
	}

	// Looks up the element number of a label
	int getElement(String label) {
		assert dataReceived();
		final Integer elem = m_LabelToElement.get(label);
		if (elem == null)
			return BaseElement.ElementNotPresent; // don't throw! Nonexisting label is not an error
		return elem;
	}

	@Override
	void onTimeOut() {
		assert m_Lock.isHeldByCurrentThread();
		++m_requestNumber; // so that pending callbacks are not handled
	}

	private void signalRequestCompleted() {
		logger.trace("{}: signalRequestCompleted", m_Name);
		assert m_Lock.isHeldByCurrentThread();

		// With no holes the offset is -1, so ord 1 maps to element 0. Holes {0,1,2} keep offset 2.
		// Holes {0,5} give offset 1 but last hole 5, and hole {3} offset 0 but last hole 3, so the
		// constant offset is dropped.
		m_OrdOffset = m_Holes.size()-1;
		if (m_OrdOffset >= 0 && m_Holes.last() != m_OrdOffset) {
			m_OrdOffset = NO_OFFSET;
		}
		m_bRequestHandled = true;

		m_Condition.signalAll();
	}

	void deactivateElement(int elnr) throws InternalException {
		m_Lock.lock();
		try {
			// yes it can happen (renumbering)
			if ((m_arrayLabels == null) || (elnr >= m_arrayLabels.length) || (elnr < 0))
				return;

			final String label = m_arrayLabels[elnr];
			// Only an entry of this element goes; one of another element with the same label
			// apart from case stays.
			m_LabelToElement.remove(label, elnr);
			// Adding a hole would shift every later ordinal; an empty label keeps the numbering
			// and only blocks lookup.
			m_arrayLabels[elnr] = ""; // don't make a hole! just make it
										// impossible to find
		} finally {
			m_Lock.unlock();
		}
	}
}
