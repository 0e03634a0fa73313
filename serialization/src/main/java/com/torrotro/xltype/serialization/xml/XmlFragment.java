/*
 * Marks a resource so that RESTEasy passes the JAXB Marshaller it uses for application/xml through
 * Processor before writing. Processor switches the marshaller into fragment mode. The annotation
 * is meant to be applied to a call, not read for its values.
 */
package com.torrotro.xltype.serialization.xml;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import org.jboss.resteasy.annotations.DecorateTypes;
import org.jboss.resteasy.annotations.Decorator;
import org.jboss.resteasy.spi.interception.DecoratorProcessor;

/**
 * Has RESTEasy's JAXB provider write an element without an XML declaration, so that
 * StreamXmlReaderWriter can write the elements of a stream inside one list element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Decorator(processor = XmlFragment.Processor.class, target = Marshaller.class)
@XmlFragment
public @interface XmlFragment {

    XmlFragment INSTANCE = XmlFragment.class.getAnnotation(XmlFragment.class);

    @DecorateTypes(MediaType.APPLICATION_XML)
    class Processor implements DecoratorProcessor<Marshaller, XmlFragment> {
        @Override
        public Marshaller decorate(Marshaller marshaller, XmlFragment annotation, Class type, Annotation[] annotations, MediaType mediaType) {
            try {
                // With JAXB_FRAGMENT set to true, JAXB writes no XML declaration and no document
                // start for the element.
                marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            } catch (PropertyException e) {
                // PropertyException is checked, so it is rethrown unchecked to fit the decorate
                // signature.
                throw new IllegalStateException(e);
            }
            return marshaller;
        }
    }
}
