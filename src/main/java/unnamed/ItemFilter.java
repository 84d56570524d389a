package unnamed;

/**
 * Subclasses decide for each CompletionItem whether it is kept or dropped.
 */
public abstract class ItemFilter {
    /**
     * 【核心方法 - 决定是否接受】
     *
     * 判断给定的项目是否被接受。
     *
     * @param item 待评估的项目
     * @return 接受时返回 true；否则返回 false。
     */
    public abstract boolean accepts(CompletionItem item);
}
