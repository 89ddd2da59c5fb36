package hr.taltalix.common.io;

import hr.taltalix.common.utilities.UtilitiesText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Class provides methods for de/serializing serializable objects.
 */
public final class ObjectSerializer {

    /**
     * Private constructor: the class only has static methods and is never instantiated.
     */
    private ObjectSerializer() {
        super();
    }

    /**
     * Deserialize serialized object from file.
     *
     * @param filename
     *            From this file object will be deserialized
     *
     * @return Object read from file.
     *
     */
    public static Object deserialize(final String filename) throws IOException,
            ClassNotFoundException {
        return deserialize(new File(filename));
    }

    /**
     * Deserialize serialized object from file.
     *
     * @param file
     *            From this file object will be deserialized
     *
     * @return Object read from file.
     *
     */
    public static Object deserialize(final File file) throws IOException,
            ClassNotFoundException {
        // Only the file stream is closed. That releases the file, and the ObjectInputStream
        // wrapped around it holds nothing else.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            final ObjectInputStream oisIn = new ObjectInputStream(fis);
            return oisIn.readObject();
        } finally {
            if (null != fis) {
                fis.close();
            }
        }
    }

    /**
     * Deserialize serialized object.
     *
     * @param in
     *            From this input stream object will be deserialized
     *
     * @return Object read from stream.
     *
     */
    public static Object deserialize(final InputStream in) throws IOException,
            ClassNotFoundException {
        // The caller owns the stream and must close it. Constructing ObjectInputStream reads the
        // stream header at once, so the stream must start with one.
        final ObjectInputStream oisIn = new ObjectInputStream(in);
        return oisIn.readObject();
    }

    /**
     * Deserialize given file to array of serialized objects.
     *
     * @param filename
     *            the file
     *
     * @return All serialized objects found in given file
     *
     * @throws IOException
     *             some io occurred
     */
    public static Object[] deserializeArray(final String filename)
            throws IOException, ClassNotFoundException {
        return deserializeArray(new File(filename));
    }

    /**
     * Deserialize given file to array of serialized objects.
     *
     * @param file
     *            the file
     *
     * @return All serialized objects found in given file
     *
     * @throws IOException
     *             some io occurred
     */
    public static Object[] deserializeArray(final File file)
            throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // A single ObjectInputStream reads every object, so the file must hold one stream
            // header followed by all objects. serialize(File, Object[]) writes files in that
            // shape.
            final ObjectInputStream oisIn = new ObjectInputStream(fis);

            final List<Object> list = new LinkedList<Object>();
            // Reading stops when the file stream reports no more available bytes. A file holding
            // only a header yields an empty array.
            while (fis.available() > 0) {
                final Object object = oisIn.readObject();
                list.add(object);
            }
            return list.toArray(new Object[list.size()]);

        } finally {
            if (null != fis) {
                fis.close();
            }
        }
    }

    /**
     * Serialize given objects to file. If file already exists, content will be
     * replaced.
     * <p>
     * All given objects in array must implement
     * {@link java.io.Serializable} interface.
     *
     * <p>
     * If an IOException is thrown, file could be left in an unspecified state.
     * </p>
     *
     * @param filename
     *            into this file objects will be serialized
     *
     * @param objects
     *            this objects will be serialized
     * @throws IOException
     *             if io error occurred
     * @throws IllegalArgumentException
     *             if object parameter is null or empty array
     */
    public static void serialize(final String filename,
            final Object[] objects) throws IOException {
        serialize(new File(filename), objects);
    }

    /**
     * Serialize given objects to file. If file already exists, content will be
     * replaced.
     * <p>
     * All given objects in array must implement
     * {@link java.io.Serializable} interface.
     *
     * <p>
     * If an IOException is thrown, file could be left in an unspecified state.
     * </p>
     *
     * @param file
     *            into this file objects will be serialized
     *
     * @param objects
     *            this objects will be serialized
     * @throws IOException
     *             if io error occurred
     * @throws IllegalArgumentException
     *             if object parameter is null or empty array
     *
     */
    public static void serialize(final File file, final Object[] objects)
            throws IOException {
        // A null or empty array is rejected before the file is opened, so an existing file is left
        // untouched in that case.
        if (null == objects || objects.length < 1) {
            throw new IllegalArgumentException("Can't save null nor empty");
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // One ObjectOutputStream writes all objects, giving the single-header layout that
            // deserializeArray expects.
            final ObjectOutputStream oos = new ObjectOutputStream(fos);

            for (Object object : objects) {
                oos.writeObject(object);
            }

            // make sure all written bytes are flushed to disk
            fos.getFD().sync();

        } finally {
            if (null != fos) {
                fos.close();
            }
        }

    }

    /**
     * Serialize given object to output stream.
     *
     * All given objects must implement {@link java.io.Serializable} interface.
     *
     * @param object
     *            this objects will be serialized
     * @throws IOException
     *             if io error occurred
     * @throws IllegalArgumentException
     *             if object parameter is null
     *
     */
    public static ByteArrayOutputStream serialize(final Object object)
            throws IOException {
        if (null == object) {
            throw new IllegalArgumentException("Can't save null nor empty");
        }

        // Closing a ByteArrayOutputStream has no effect on its contents, so the returned stream
        // can still be read with toByteArray().
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
        } finally {
            bos.close();
        }

        return bos;
    }

    /**
     * Serialize an object to hexadecimal string.
     *
     * @param object
     *            object to serialize, if it's null, empty string returned.
     *
     * @return serialized object hex-ified or empty string if object is null.
     *
     * @throws IOException
     *             if io error occurred
     * @see #deserializeFromHex(String)
     */
    public static String serializeToHex(final Object object) throws IOException {
        // A null object maps to the empty string, and deserializeFromHex maps the empty string
        // back to null.
        if (null == object) {
            return "";
        }

        final StringBuilder builder = new StringBuilder();

        byte[] bytes = serialize(object).toByteArray();

        for (byte b : bytes) {
            // Integer.toHexString sign-extends a negative byte. For example, byte 5 gives "5", but
            // byte -1 gives "ffffffff".
            String hex = Integer.toHexString(b);

            // Every byte is padded with '0' to eight characters, so "5" becomes "00000005". The
            // width of 2 * 4 = 8 must match the eight-character chunks cut in deserializeFromHex.
            builder.append(UtilitiesText.fillBefore(hex, '0', 2 * 4));
        }

        return builder.toString().toUpperCase();
    }

    /**
     * @param hex
     *            String in hex format
     *
     * @return deserialized object from string, null if the string is empty
     *
     * @throws IOException
     *             io error occurred
     * @throws ClassNotFoundException
     *             if class of serialized object can't be loaded
     * @see #serializeToHex(Object)
     */
    public static Object deserializeFromHex(final String hex)
            throws IOException, ClassNotFoundException {
        // The empty string is the encoding of null (see serializeToHex). A null argument is not
        // handled here.
        if (hex.length() == 0) {
            return null;
        }

        // The text is cut into eight-character chunks, one per byte. A final chunk shorter than
        // eight characters is still parsed.
        String[] split = hex.replaceAll("(.{8})", "$1#").split("#");

        byte[] bytes = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            // The value is parsed as a long because "FFFFFFFF" (4294967295) overflows int. The
            // cast keeps the low eight bits, so it becomes byte -1 again.
            bytes[i] = (byte) Long.parseLong(split[i], 16);
        }

        return deserialize(new ByteArrayInputStream(bytes));
    }

    /**
     * Test.
     *
     * @param args
     *            arguments
     *
     * @throws IOException
     *             io error occurred
     * @throws ClassNotFoundException
     *             class not found
     */
    public static void main(final String[] args) throws IOException,
            ClassNotFoundException {

        // This builds a round trip: a list goes to hex and back, then each element is printed.
        List<String> list = new LinkedList<String>();
        list.add("Tinky");
        list.add("Winkey");

        // serialize...
        String serializeToHex = ObjectSerializer.serializeToHex(list);
        System.out.println("Serialized: " + serializeToHex);

        List<String> deserialized = (List<String>) ObjectSerializer
                .deserializeFromHex(serializeToHex);

        for (String s : deserialized) {
            System.out.println(s);
        }

    }

}
