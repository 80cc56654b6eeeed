package com.ixvovex.rapi4jvm.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains an array with sorted tuples of element numbers. The sequence number is set with each update
 * of the block.
 */
class DataBlockBase {
    /**
     * Tuples are stored flat in m_Tuples, m_Dimension ints each. Capacity 4 at dimension 3 uses 12
     * ints, and position 2 starts at index 6.
     */
    private static Logger logger = LoggerFactory.getLogger(DataBlockBase.class);

    protected int     m_SequenceNr;
    protected int     m_Dimension;
    protected int     m_Capacity;
    protected int     m_Size = 0;
    protected int[]   m_Tuples;

    DataBlockBase(int capacity, int dim) {
        m_Dimension   = dim;
        m_Capacity    = capacity;
        m_Tuples      = new int[capacity * dim];
    }

    void dtor() {
        m_Tuples = null;
    }

    int getCapacity() {
        return m_Capacity;
    }

    int getSize() {
        return m_Size;
    }

    int getTuplePos (int position) {
        return position * m_Dimension;
    }

    /**
     * Both are negative, so they cannot be confused with a valid position.
     */
    static final int TUPLE_BEFORE = -2;
    static final int TUPLE_AFTER = -1;

    /**
     * Requires at least one tuple. Returns the position of an exact match, TUPLE_BEFORE or
     * TUPLE_AFTER when outside the stored range, else the position the tuple would occupy.
     */
    int search(int[] elementtuple) {
        logger.trace("search {}",elementtuple);
        assert(m_Size > 0);
        int lastpos;
        int diff = tupDif(0, elementtuple);
        if (diff == 0) {
            return 0;
        } else if (diff > 0) {
            return TUPLE_BEFORE;
        } else {
            lastpos = m_Size-1;
            diff= tupDif(lastpos, elementtuple);
            if (diff == 0) {
                return lastpos;
            } else if (diff < 0) {
                return TUPLE_AFTER;
            } else {
                return searchPart(0, lastpos, elementtuple);
            }
        }
    }

    /**
     * Find a tuple in a sorted array. The sought element is known to be located between start and end.
     *
     * @param startpos Start position to search in.
     * @param endpos   End position.
     * @param tupsought Tuple to look for.
     * @return Position where the tuple is located, or where it is expected.
     */
    int searchPart(int startpos, int endpos, int[] tupsought) {
      // Invariant: sought lies strictly between the tuples at startpos and endpos. With them
      // adjacent, endpos is the insertion position.
      assert(tupDif(startpos,tupsought)<0);
      assert(tupDif(endpos,tupsought)>0);
      if (endpos==startpos+1) {
          return endpos;
      } else {
        // Rounds up. The branch has endpos >= startpos+2, so midpos lies strictly inside and the
        // range shrinks; e.g. 0..3 gives 2.
        int midpos = (startpos+endpos+1) / 2;
        int diff=tupDif(midpos,tupsought);
        if (diff==0) {
          return midpos;
        } else if (diff>0) {
            return searchPart(startpos,midpos,tupsought);
        } else {
            return searchPart(midpos,endpos,tupsought);
        }
      }
    }

    /**
     * Lexicographic comparison by element number. Positive means the stored tuple sorts after the
     * sought one; callers use only the sign.
     */
    int tupDif(int position, int[] tupsought) {
        int tupoffset = position * m_Dimension;
        int lvl;
        for (lvl=0; lvl< m_Dimension; lvl++) {
            if (m_Tuples[tupoffset + lvl] != tupsought[lvl]) {
                return m_Tuples[tupoffset + lvl] - tupsought[lvl];
            }
        }
        return 0;
    }


}
