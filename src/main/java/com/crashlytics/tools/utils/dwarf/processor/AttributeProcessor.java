/*
 * Declares a callback that receives attribute values one at a time, as a number, a string, or raw
 * bytes with their form, and then produces a result of type T.
 */
package com.crashlytics.tools.utils.dwarf.processor;

import com.crashlytics.tools.utils.dwarf.DWAttribute;
import com.crashlytics.tools.utils.dwarf.DWForm;

public interface AttributeProcessor<T> {

    public T finishProcessingAttributes();

    public void processAttribute(DWAttribute attribute, long number);

    public void processAttribute(DWAttribute attribute, String string);

    public void processAttribute(DWAttribute attribute, DWForm form, byte[] data);

}
