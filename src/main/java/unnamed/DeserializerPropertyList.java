/*
 * Holds Jackson bean properties and replays buffered JSON into a target object one property at a
 * time. deserializeAll opens a fresh parser over the same TokenBuffer for each property and lets
 * that property set its value on the object. unwrapping builds a renamed copy of the list, passing
 * the NameTransformer into each property's name and value deserializer. The list given to the list
 * constructor is kept by reference.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.fasterxml.jackson.databind.util.NameTransformer;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 存储一系列 SettableBeanProperty 对象，用于批量反序列化属性。
 */
public class DeserializerPropertyList {
    // 属性列表
    public final List properties;

    /**
     * Starts empty; addProperty appends, and deserializeAll visits properties in that insertion
     * order.
     */
    public DeserializerPropertyList() {
        this.properties = new ArrayList();
    }

    public void addProperty(SettableBeanProperty settableBeanProperty) {
        this.properties.add(settableBeanProperty);
    }

    /**
     * 从给定的解析器中读取并反序列化所有属性，将其设置到指定的对象实例 obj 中。
     *
     * @param jsonParser 输入 JSON 解析器
     * @param deserializationContext 反序列化上下文
     * @param obj 待填充属性值的 Java 对象实例
     * @param parserSource 提供子解析器以处理单个属性值的工厂
     * @return 填充后的 obj
     * @throws IOException 解析或反序列化错误
     */
    public Object deserializeAll(JsonParser jsonParser, DeserializationContext deserializationContext, Object obj, TokenBuffer parserSource) throws IOException {
        // The size is read once, so an empty list skips the loop and returns obj unchanged.
        int size = this.properties.size();
        for (int i = 0; i < size; i++) {
            SettableBeanProperty settableBeanProperty = (SettableBeanProperty) this.properties.get(i);
            // 创建一个子解析器来处理当前属性的值
            JsonParser parser = parserSource.asParser();
            // asParser yields a parser before the first token, so nextToken makes the buffer's
            // first token current as deserializeAndSet expects; every property reads the buffered
            // content from its start.
            parser.nextToken();
            // 调用属性的反序列化方法，该方法将设置值到 obj 上
            settableBeanProperty.deserializeAndSet(parser, deserializationContext, obj);
        }
        // Returns the same instance that was passed in, now populated.
        return obj;
    }

    /**
     * 创建一个新的属性列表，其中所有属性的值反序列化器都应用了名称转换。
     *
     * @param nameTransformer 名称转换器，用于修改属性名称
     * @return 转换名称后的新 DeserializerPropertyList
     */
    public DeserializerPropertyList unwrapping(NameTransformer nameTransformer) {
        // 创建一个列表来存储转换后的属性
        ArrayList arrayList = new ArrayList(this.properties.size());
        // 遍历所有属性
        Iterator it = this.properties.iterator();
        while (it.hasNext()) {
            SettableBeanProperty spV = (SettableBeanProperty) it.next();
            // The transformer is applied to the current name, so a prefixing transformer with "p_"
            // turns "id" into "p_id".
            SettableBeanProperty withSimpleName = spV.withSimpleName(nameTransformer.transform(spV.getName())); // 使用转换器修改属性名称
            // 获取属性关联的值反序列化器
            JsonDeserializer value = withSimpleName.getValueDeserializer();
            // A property with no value deserializer yet is kept with only its new name.
            if (value != null) {
                JsonDeserializer unwrappingDeserializer = value.unwrappingDeserializer(nameTransformer);
                // 如果新旧反序列化器不同，则更新属性的反序列化器
                if (unwrappingDeserializer != value) {
                    // A new property copy is made only when unwrappingDeserializer returned a
                    // different instance; an identical one means nothing changes.
                    withSimpleName = withSimpleName.withValueDeserializer(unwrappingDeserializer);
                }
            }
            // Order and count match the source list.
            arrayList.add(withSimpleName);
        }
        // 返回包含转换后属性的新列表
        return new DeserializerPropertyList(arrayList);
    }

    /**
     * Stores the list without copying, so later changes to that list are seen here.
     */
    public DeserializerPropertyList(List list) {
        this.properties = list;
    }
}
