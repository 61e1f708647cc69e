/*
 * Mutable widget settings where both review-time choices default to COLLECTION_ALL and
 * highLightReviewNum to NUMBER_6; data-class equality compares all three.
 */
package eldaren.model

import com.obnevio.eldaren.popup.WidgetSettingChooseOption

data class WidgetSettingBean(
    var collectionReviewTime: WidgetSettingChooseOption = WidgetSettingChooseOption.COLLECTION_ALL,
    var highLightReviewTime: WidgetSettingChooseOption = WidgetSettingChooseOption.COLLECTION_ALL,
    var highLightReviewNum: WidgetSettingChooseOption = WidgetSettingChooseOption.NUMBER_6,
)
