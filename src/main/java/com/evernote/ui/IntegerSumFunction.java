/*
 * RxJava BiFunction that adds two Integer values into a new Integer. The activity argument is
 * ignored, and a null or non-Integer input throws.
 */
package com.evernote.ui;

class IntegerSumFunction
    implements io.reactivex.functions.BiFunction
{

    IntegerSumFunction(SmartNotebookSettingsActivity smartnotebooksettingsactivity)
    {
    }

    public Object apply(Object first, Object second)
        throws Exception
    {
        return Integer.valueOf(((Integer)first).intValue() + ((Integer)second).intValue());
    }
}
