// Stand-in for Android-PickerView's wheelview IPickerViewData: an option item that supplies its own display text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
