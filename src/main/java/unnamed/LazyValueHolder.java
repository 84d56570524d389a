package unnamed;

/**
 * A lazily initialized Holder value. The value is created on first access
 * and then cached.
 */
public abstract class LazyValueHolder
{
    /**
     * The cached value, returned once it has been created.
     */
    public Holder value;

    /**
     * 【抽象方法 - 必须实现】
     *
     * Create a Holder object that needs to go into the value field.
     * @return the Holder to be loaded.
     */
    public abstract Holder create();

    /**
     * 【辅助方法】
     *
     * @return the lazy-loaded value.
     */
    public Holder getValue()
    {
        // 【延迟初始化】: 如果 value 字段为空（即这是第一次访问），则调用 create() 方法创建它。
        // 否则，直接返回已经加载好的 value。
        return value == null ? (value = create()) : value;
    }
}
