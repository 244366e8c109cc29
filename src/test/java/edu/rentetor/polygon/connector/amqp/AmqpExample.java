/*
 * Acts as the identity system from the command line. main loads the connector from the bundle jar,
 * lists its configuration properties, builds a facade from amqp-example.properties and runs the
 * operation named by the first argument. AmqpConnectorTest reuses info, settings and facade, so
 * those helpers must not print or depend on arguments.
 */
package edu.rentetor.polygon.connector.amqp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.identityconnectors.framework.api.APIConfiguration;
import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.api.ConnectorFacadeFactory;
import org.identityconnectors.framework.api.ConnectorInfo;
import org.identityconnectors.framework.api.ConnectorInfoManagerFactory;
import org.identityconnectors.framework.common.objects.Attribute;
import org.identityconnectors.framework.common.objects.AttributeBuilder;
import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.ObjectClassInfo;
import org.identityconnectors.framework.common.objects.Uid;
import org.identityconnectors.framework.common.objects.filter.Filter;
import org.identityconnectors.framework.common.objects.filter.FilterBuilder;

/**
 * The example: does the identity system's part. It loads the built bundle jar with ConnId's local
 * ConnectorInfoManager, configures it from amqp-example.properties and runs one operation:
 * test | schema | search [ATTRIBUTE VALUE] | delete UID
 */
public class AmqpExample {

    /**
     * The connector found in the bundle jar named by the system property bundle.jar.
     */
    static ConnectorInfo info() throws IOException {
        // bundle.jar must be set; when it is missing, new File(null) throws NullPointerException.
        File jar = new File(System.getProperty("bundle.jar"));
        // The first connector of the bundle is used; a bundle with none throws
        // IndexOutOfBoundsException.
        return ConnectorInfoManagerFactory.getInstance().getLocalManager(jar.toURI().toURL())
                .getConnectorInfos().get(0);
    }

    static Properties settings() throws IOException {
        Properties settings = new Properties();
        // Read from the classpath root; if the file is missing the stream is null and load throws
        // NullPointerException.
        try (InputStream in = AmqpExample.class.getResourceAsStream("/amqp-example.properties")) {
            settings.load(in);
        }
        return settings;
    }

    static ConnectorFacade facade(ConnectorInfo info, Properties settings) {
        // A fresh default configuration per call, so facades built from different settings never
        // share values.
        APIConfiguration config = info.createDefaultAPIConfiguration();
        ConfigurationProperties properties = config.getConfigurationProperties();
        for (String name : settings.stringPropertyNames()) {
            // Every key in the file is applied as a configuration property of the same name, as a
            // string.
            properties.setPropertyValue(name, settings.getProperty(name));
        }
        return ConnectorFacadeFactory.getInstance().newInstance(config);
    }

    public static void main(String[] args) throws IOException {
        ConnectorInfo info = info();
        System.out.println("Connector: " + info.getConnectorDisplayName());
        ConfigurationProperties properties = info.createDefaultAPIConfiguration().getConfigurationProperties();
        for (String name : properties.getPropertyNames()) {
            // Passing the name as the default prints the property name when no localized display
            // name exists.
            System.out.println("  " + name + ": " + properties.getProperty(name).getDisplayName(name));
        }
        ConnectorFacade facade = facade(info, settings());
        // No arguments selects the empty string and so the usage message.
        switch (args.length > 0 ? args[0] : "") {
            case "test":
                facade.test();
                System.out.println("test passed");
                break;
            case "schema":
                for (ObjectClassInfo oci : facade.schema().getObjectClassInfo()) {
                    System.out.println(oci.getType());
                    for (AttributeInfo attr : oci.getAttributeInfo()) {
                        System.out.println("  " + attr);
                    }
                }
                break;
            case "search":
                // A filter is built only when both an attribute name and a value are given;
                // otherwise all accounts are listed.
                Filter filter = args.length > 2 ? FilterBuilder.equalTo(AttributeBuilder.build(args[1], args[2])) : null;
                facade.search(ObjectClass.ACCOUNT, filter, obj -> {
                    System.out.println(obj.getUid().getUidValue() + " " + obj.getName().getNameValue());
                    for (Attribute attr : obj.getAttributes()) {
                        System.out.println("  " + attr.getName() + "=" + attr.getValue());
                    }
                    // Returning true asks the framework for the next object.
                    return true;
                }, null);
                break;
            case "delete":
                // Needs the Uid as a second argument; without it args[1] throws
                // ArrayIndexOutOfBoundsException.
                facade.delete(ObjectClass.ACCOUNT, new Uid(args[1]), null);
                System.out.println("deleted " + args[1]);
                break;
            default:
                System.out.println("usage: test | schema | search [ATTRIBUTE VALUE] | delete UID");
        }
    }
}
