/*
 * Keys, codes and timings shared by screens and tests, each a function that returns a fixed
 * literal.
 */
package utils

object Constants {
    fun getSeparator() = "/"

    /** Ad clicks count towards the limit for this long after the last one: one hour. */
    fun getClickResetInterval() = 3_600_000L

    fun getKeyCategoryId() = "category_id"

    fun getKeyResetClick() = "reset_click"

    fun getKeyFoodId() = "food_id"

    /**
     * The detail tests expect this value as FoodDetailActivity's result code when going back.
     */
    fun getFoodDetailRequestCode() = 1001

    fun getTitleKey() = "title"
}
