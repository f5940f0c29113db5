package com.beldario.appid1670.map_module.easymap;

/**
 * Тип иконки: бургер или стрелка
 */
enum IconType {
    /**
     * Declaration order fixes the ordinal values: BURGER is 0 and ARROW is 1.
     */
    BURGER,
    ARROW
}
