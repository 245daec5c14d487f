package com.fenmebex.ykhealthhouse.wheelview;

/**
 * WheelAdapter interface.
 */
public interface WheelAdapter {
    
    /**
     * Gets the length of the drawable longest for current adapter 
     * @return the maximum length
     */
    int getMaximumLength();

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

}
