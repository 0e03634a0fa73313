/*
 * Lets JAX-RS resources take and return a java.util.stream.Stream as application/xml by handing
 * element work to other registered providers. Reading wraps the Stream's type argument in a
 * synthetic List type, asks the injected Providers for a List reader and streams the resulting
 * list. Writing resolves a writer for the element type. It then emits an opening wrapper tag, each
 * element as an XML fragment in encounter order and a closing tag, and closes the Stream at the
 * end. Wrapper tag bytes come from the defaults or from an @XmlElementWrapper name, cached per
 * name across requests.
 */
package com.torrotro.xltype.serialization.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;
import javax.ws.rs.ext.Providers;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.jboss.resteasy.core.NoMessageBodyWriterFoundFailure;

/**
 * <code>StreamXmlReaderWriter</code> is a stream-based {@linkplain MessageBodyReader} and {@linkplain MessageBodyWriter}
 * for {@linkplain Stream}.
 */
@Provider
@Consumes(MediaType.APPLICATION_XML)
@Produces(MediaType.APPLICATION_XML)
public class StreamXmlReaderWriter implements MessageBodyReader<Stream<Object>>, MessageBodyWriter<Stream<Object>> {

    private static byte[] DEFAULT_START_LIST = new byte[] {'<', 'l', 'i', 's', 't', '>'};
    private static byte[] DEFAULT_END_LIST = new byte[] {'<', '/', 'l', 'i', 's', 't', '>'};

    /**
     * Keyed by wrapper name, so the tag bytes are built once per name. Shared by concurrent requests.
     */
    private Map<String, ElementHolder> elementsCache = new ConcurrentHashMap<>();

    /**
     * The JAX-RS runtime injects this; readFrom and writeTo both need it to find the delegate
     * reader or writer.
     */
    @Context
    private Providers providers;

    /**
     * Requiring a ParameterizedType lets readFrom and writeTo cast genericType and read its type
     * argument.
     */
    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return Stream.class.isAssignableFrom(type) && genericType instanceof ParameterizedType;
    }

    @Override
    public Stream<Object> readFrom(
            Class<Stream<Object>> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, String> httpHeaders, InputStream entityStream
    )
            throws IOException, WebApplicationException {
        // Reports List as the raw type with the Stream's own type arguments, so the delegate
        // reader sees Stream<Foo> as List<Foo>.
        ParameterizedType listType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return ((ParameterizedType) genericType).getActualTypeArguments();
            }

            @Override
            public Type getRawType() {
                return List.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };

        MessageBodyReader<List> listReader = providers.getMessageBodyReader(List.class, listType, annotations, mediaType);
        // The whole body is read into a list before streaming, so the returned Stream does not
        // read lazily from the input.
        List<Object> list = listReader.readFrom(List.class, listType, annotations, mediaType, httpHeaders, entityStream);
        return list.stream();
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return Stream.class.isAssignableFrom(type) && genericType instanceof ParameterizedType;
    }

    @Override
    public long getSize(Stream<Object> stream, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells the runtime that the length is unknown, since elements are written one by one.
        return -1;
    }

    @Override
    public void writeTo(
            Stream<Object> stream, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream
    )
            throws IOException, WebApplicationException {
        byte[] startList = DEFAULT_START_LIST;
        byte[] endList = DEFAULT_END_LIST;

        // With @XmlElementWrapper(name = "items") the output is wrapped in <items>...</items>
        // instead of <list>...</list>. Without a name it stays <list>.
        XmlElementWrapper wrapper = findAnnotation(annotations, XmlElementWrapper.class);
        // A wrapper whose name is still JAXB's default marker is treated like no wrapper, keeping
        // the list tags.
        if (wrapper != null && !"##default".equals(wrapper.name())) {
            // computeIfAbsent builds each name's tag bytes once, even under concurrent requests,
            // and the cached arrays are only read afterwards.
            ElementHolder holder = elementsCache.computeIfAbsent(wrapper.name(), elementName -> ElementHolder.create(elementName));
            startList = holder.startList;
            endList = holder.endList;
        }

        // For Stream<Foo> this is Foo, which the raw casts below treat as a Class.
        Type argumentType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        MessageBodyWriter actualWriter = providers.getMessageBodyWriter((Class) argumentType, argumentType, annotations, mediaType);
        if (actualWriter == null) {
            // Failing here happens before any byte is written to the response body.
            throw new NoMessageBodyWriterFoundFailure((Class) argumentType, mediaType);
        }

        // Each element is written as a fragment, without its own XML declaration.
        Annotation[] elementAnnotations = Arrays.copyOf(annotations, annotations.length + 1);
        // The copy is one slot longer, so the caller's array is left unchanged while the fragment
        // marker goes in the last slot.
        elementAnnotations[annotations.length] = XmlFragment.INSTANCE;
        doWrite(stream, (Class) argumentType, argumentType, elementAnnotations, mediaType, httpHeaders, entityStream, startList, endList, actualWriter);
    }

    private void doWrite(
            Stream<Object> stream, Class actualClass, Type argumentType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream,
            byte[] startList, byte[] endList, MessageBodyWriter actualWriter
    ) throws IOException {
        // try-with-resources closes the Stream and runs its close handlers whether writing
        // succeeds or fails.
        try (Stream<Object> s = stream) {
            entityStream.write(startList);
            // forEachOrdered keeps encounter order even for a parallel stream.
            s.forEachOrdered(o -> {
                try {
                    actualWriter.writeTo(o, actualClass, argumentType, annotations, mediaType, httpHeaders, entityStream);
                } catch (IOException ioe) {
                    // The lambda cannot throw IOException, so the exception escapes wrapped as
                    // unchecked and the closing tag is not written.
                    throw new RuntimeException(ioe);
                }
            });
            entityStream.write(endList);
        }
    }

    /**
     * Returns the first annotation of the requested type, or null when none matches.
     */
    private static <T extends Annotation> T findAnnotation(Annotation[] annotations, Class<T> type) {
        for (Annotation annotation : annotations) {
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        return null;
    }

    static byte[] createStartElement(String elementName) {
        byte[] name = elementName.getBytes(StandardCharsets.UTF_8);
        // Two extra bytes hold the angle brackets: "items" is 5 UTF-8 bytes, which gives 7 bytes
        // spelling <items>.
        byte[] startList = new byte[name.length + 2];
        startList[0] = '<';
        System.arraycopy(name, 0, startList, 1, name.length);
        startList[startList.length - 1] = '>';
        return startList;
    }

    static byte[] createEndElement(String elementName) {
        byte[] name = elementName.getBytes(StandardCharsets.UTF_8);
        // Three extra bytes hold '<', '/' and '>', so "items" gives 8 bytes spelling </items>.
        byte[] endList = new byte[name.length + 3];
        endList[0] = '<';
        endList[1] = '/';
        System.arraycopy(name, 0, endList, 2, name.length);
        endList[endList.length - 1] = '>';
        return endList;
    }

    /**
     * Holds the start and end tag bytes for one wrapper name as the value type of elementsCache.
     */
    private static class ElementHolder {
        private final byte[] startList;
        private final byte[] endList;

        private ElementHolder(byte[] startList, byte[] endList) {
            this.startList = startList;
            this.endList = endList;
        }

        private static ElementHolder create(String elementName) {
            return new ElementHolder(StreamXmlReaderWriter.createStartElement(elementName), StreamXmlReaderWriter.createEndElement(elementName));
        }
    }
}
