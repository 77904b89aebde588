/*
 * Static helpers with no shared state other than a logger: odd-to-even rounding, bit-mask tests,
 * Java serialization to and from streams and files, deep copies, list neighbour lookup, array
 * building, decimal formatting, and reading a superclass type argument. The serialization helpers
 * do not throw on error; they print the stack trace and return null or false. readFromFile checks
 * that the path exists and then delegates to readFromStream. writeToFile creates the parent
 * directories and then writes the file itself. formatDecimal builds its pattern through
 * createDecimalFormat.
 */
package com.quaneto.tools;

import com.quaneto.tools.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 杂类(工具)
 */
public final class MiscUtils {
    /**
     * Every member is static, so instances are blocked.
     */
    private MiscUtils() {
    }

    /**
     * Only readFromFile uses this logger, to report a missing path.
     */
    private static final Logger logger = Logger.forClass(MiscUtils.class);

    /**
     * 取偶
     *
     * @param value 值
     * @param round 四舍五入
     */
    public static int roundToEven(int value, boolean round) {
        // The low bit is set for every odd value, negatives included in two's complement. For
        // example, 5 becomes 6 when round is true and 4 when it is false, and -3 becomes -2 or -4.
        if ((value & 0x01) != 0) {
            // 为奇数
            if (round) {
                value += 1;
            } else {
                value -= 1;
            }
        }
        return value;
    }

    /**
     * 按位或
     */
    public static int bitOr(int... values) {
        // Starts from 0, so a call with no values returns 0.
        int a = 0;
        for (int v : values) {
            a |= v;
        }
        return a;
    }

    /**
     * Collection clone 之后的对象不是原对象的引用
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T t) {
        // Deep-copies t by writing it to an in-memory byte array and reading a new object graph
        // back. Every object reachable from t must be serializable; if not, or on any other
        // exception, the result is null. A null input is written and read back as null.
        T result = t;
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(t);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ois = new ObjectInputStream(bais);
            result = (T) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads the type argument at index from the direct generic superclass. For class Foo extends
     * Base<String, Integer>, index 1 gives Integer.class. The result is void.class when the
     * superclass is not parameterized, when index is past the end, or when the argument is not a
     * plain Class, such as List<String> or a type variable.
     */
    public static Class<?> getSuperTypeArgument(Class<?> t, int index) {
        Type superType = t.getGenericSuperclass();
        Type type = null;
        if (superType instanceof ParameterizedType) {
            Type[] genericTypes = ((ParameterizedType) superType).getActualTypeArguments();
            if (index < genericTypes.length && genericTypes[index] instanceof Class<?>) {
                type = genericTypes[index];
            }
        }
        // 默认 void
        return type instanceof Class<?> ? (Class<?>) type : void.class;
    }

    /**
     * Reads exactly one serialized object and returns it only when its canonical class name equals
     * clazz's. A subclass instance therefore yields null, as does any read or deserialization
     * exception. The try-with-resources closes the given stream on every path.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readFromStream(InputStream inputStream, Class<T> clazz) {
        try (InputStream stream = inputStream) {
            ObjectInputStream ois = new ObjectInputStream(inputStream);
            Object object = ois.readObject();
            String jsonClazzName = object.getClass().getCanonicalName();
            if (jsonClazzName.equals(clazz.getCanonicalName())) {
                inputStream.close();
                ois.close();
                return (T) object;
            } else {
                inputStream.close();
                ois.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null without opening anything when the path does not exist, and null on any failure
     * to open or read.
     */
    public static <T> T readFromFile(String path, Class<T> clazz) {
        try {
            if (!FileUtils.pathsExist(path)) {
                logger.error("file is not exist " + path);
                return null;
            }
            // readFromStream closes the file whatever happens.
            return readFromStream(new FileInputStream(path), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * indexOf uses equals and finds the first match. The result is null when t is absent or is at
     * index 0.
     */
    public static <T> T getPrevious(List<T> list, T t) {
        int pos = list.indexOf(t);
        return pos > 0 ? list.get(pos - 1) : null;
    }

    /**
     * Rounds to precision fraction digits. For example, (3.14159, 2) uses the pattern "##0.00" and
     * gives "3.14".
     */
    public static String formatDecimal(double number, int precision) {
        DecimalFormat decimalFormat = createDecimalFormat(precision, true);
        return decimalFormat.format(number);
    }

    /**
     * 从一个Java集合中将键和值分别放入两列 并且分别用两个不同的名字命名
     */
    public static <K, V> Map<String, Object[]> splitMapToArrays(Map<K, V> map,
                                                                String keyKey,
                                                                String valueKey) {
        // Both columns go into one map, so equal names would let the values overwrite the keys.
        if (keyKey.equals(valueKey)) {
            throw new IllegalArgumentException("key must not be equals value.");
        }
        Map<String, Object[]> result = new HashMap<>();
        // keys[i] and values[i] stay aligned because each value is looked up by the key at the
        // same index.
        Object[] keys = map.keySet().toArray();
        Object[] values = new Object[keys.length];
        for (int idx = 0; idx < values.length; idx++) {
            values[idx] = map.get(keys[idx]);
        }
        result.put(keyKey, keys);
        result.put(valueKey, values);
        return result;
    }

    /**
     * 位掩码全部满足
     *
     * @param mask   对比的掩码
     * @param values 要比较的数据
     * @return 全部满足, 返回true, 否则返回 false
     */
    public static boolean allMasksMatch(int mask, int... values) {
        // Each value only needs to share at least one bit with mask, not all of them. For mask
        // 0b0110, the values 0b0010 and 0b1000 give false because the second shares no bit. With
        // no values, the result is true.
        int result = 1;
        for (int val : values) {
            result &= ((val & mask) != 0 ? 1 : 0);
        }
        return result != 0;
    }


    /**
     * Closing the ObjectOutputStream also closes outputStream, on success and after an
     * IOException. A non-serializable object raises NotSerializableException, an IOException, so
     * the method returns false.
     */
    public static boolean writeToStream(OutputStream outputStream, Object object) {
        boolean result = false;
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(object);
            oos.flush();
            oos.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean writeToFile(String path, Object object) {
        try {
            // The parent directories must exist or be creatable; otherwise the method returns
            // false before any file is touched.
            if (!FileUtils.makeDirs(FileUtils.getParentPath(path))) {
                return false;
            }
            // FileOutputStream replaces any existing file at path.
            try (FileOutputStream fos = new FileOutputStream(path)) {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                oos.flush();
                oos.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 判断字符数组里是否包含指定字符
     */
    public static boolean contains(char[] array, char key) {
        for (char c : array) {
            if (c == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an array whose runtime component type is type. Every element must be an instance of
     * type or null, or System.arraycopy throws ArrayStoreException.
     */
    public static <T> T[] newArrayOfType(Object[] objects, Class<T> type) {
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(type, objects.length);
        System.arraycopy(objects, 0, result, 0, result.length);
        return result;
    }

    public static <T> T[] concatArrays(T[] first, T[]... rest) {
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        // copyOf keeps first's runtime component type and leaves room for the rest. For lengths 2
        // then 3 and 1, the total is 6 and the arrays are copied at offsets 2 and 5.
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static int max(int... values) {
        // values must hold at least one element, because values[0] seeds the result.
        int result = values[0];
        for (int val : values) {
            if (val > result) {
                result = val;
            }
        }
        return result;
    }

    /**
     * 集合中的元素获取下一个
     */
    public static <T> T getNext(List<T> list, T t) {
        int pos = list.indexOf(t);
        // The result is null when t is absent or is the last element.
        return pos >= 0 && pos < list.size() - 1 ? list.get(pos + 1) : null;
    }

    public static DecimalFormat createDecimalFormat(int precision, boolean round) {
        // A negative precision is treated as 0.
        if (precision < 0) {
            precision = 0;
        }
        // "##0." keeps at least one integer digit. With round false, one extra fraction digit is
        // added, so precision 2 gives "##0.000".
        String format = "##0.";
        int max = round ? precision : precision + 1;
        for (int idx = 0; idx < max; idx++) {
            format += "0";
        }
        return new DecimalFormat(format);
    }

    /**
     * 位掩码有其一
     *
     * @param mask   对比的掩码
     * @param values 要比较的数据
     * @return 满足其一, 返回true, 不满足返回 false
     */
    public static boolean anyMaskMatch(int mask, int... values) {
        // Starts at 0, so a call with no values returns false.
        int result = 0;
        for (int val : values) {
            result |= ((val & mask) != 0 ? 1 : 0);
        }
        return result != 0;
    }

    public static int min(int... values) {
        // values must hold at least one element, because values[0] seeds the result.
        int result = values[0];
        for (int val : values) {
            if (val < result) {
                result = val;
            }
        }
        return result;
    }
}
