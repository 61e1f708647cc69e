package com.evernote.ui;

class IntegerSumFunction
    implements io.reactivex.functions.BiFunction
{

    IntegerSumFunction(SmartNotebookSettingsActivity smartnotebooksettingsactivity)
    {
    }

    /**
     * Sums two Integer values. A null argument throws when unboxed, and overflow wraps.
     */
    public Object apply(Object obj, Object obj1)
        throws Exception
    {
        return Integer.valueOf(((Integer)obj).intValue() + ((Integer)obj1).intValue());
    }
}
