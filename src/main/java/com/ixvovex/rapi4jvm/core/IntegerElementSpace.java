/*
 * Maps the integer labels of the Integers space onto a contiguous block of element numbers by a
 * fixed offset, so no labels are stored. validElnr, isInteger and rootSetDeleted give real
 * answers, and realizeLabels does nothing. The label lookups assert or throw instead.
 */
package com.ixvovex.rapi4jvm.core;

final class IntegerElementSpace extends ElementSpace
{
    final static int FIRST_INT = -(1<<30) + 4;
    final static int FIRST_ELEM = 2;
    final static int FIRST_ORD = 1;
    final static int CARD = Integer.MAX_VALUE - 7;
    final static int END_INT = FIRST_INT + CARD;
    final static int END_ELEM = FIRST_ELEM + CARD;
    /**
     * Derived values: IE_OFFSET = 2 - (-1073741820) = 1073741822, and END_ELEM = 2 + 2147483640 =
     * 2147483642. So label -1073741820 maps to element 2, and label 0 maps to element 1073741822.
     */
    final static int IE_OFFSET = FIRST_ELEM - FIRST_INT;
    final static int OE_OFFSET = FIRST_ELEM - FIRST_ORD;

    IntegerElementSpace(Session session)
    {
        super(session, "Integers");
    }

    @Override
    String getLabel(int elnr)
    { assert false; return null; } // we never request labels from one of the integerspaces.

    @Override
    void onChanged()
    { assert false; }

    @Override
    boolean isInteger()
    { return true; }

    @Override
    void realizeLabels(int requestNr) {}

    @Override
    void resetError()
    { assert false; }

    @Override
    int getElement(String name) throws InternalException
    { assert false; return BaseElement.UninitializedElement; }

    @Override
    boolean obtainElement(String label)
    { throw new UnsupportedOperationException("Not supported."); }

    @Override
    boolean validElnr(int elnr) throws InternalException
    { return (elnr >= FIRST_ELEM) && (elnr < END_ELEM); }

    @Override
    boolean rootSetDeleted(int elnr)
    { return false; }
}
