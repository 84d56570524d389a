package unnamed;

import android.view.ContentInfo;

/**
 * ContentInfo exists only from API level 31, so callers must check the SDK level before calling.
 */
public abstract class ContentInfoBuilders {
    /**
     * 将现有的 ContentInfo 对象转换为一个新的 Builder 实例。
     * Builder 允许你在现有数据上进行链式修改，然后通过 build() 方法创建一个新的、不可变的 ContentInfo。
     *
     * @param contentInfo 要转换的原始 ContentInfo 实例。
     * @return 原始 ContentInfo 的数据副本，包装在一个可修改的 Builder 实例中。
     */
    public static ContentInfo.Builder toBuilder(ContentInfo contentInfo) {
        // 调用 ContentInfo.Builder 的公开构造函数，传入原始实例，创建并返回 Builder。
        return new ContentInfo.Builder(contentInfo);
    }
}
