package edu.rentetor.polygon.connector.amqp;

import org.identityconnectors.common.logging.Log;
import org.identityconnectors.framework.spi.AbstractConfiguration;
import org.identityconnectors.framework.spi.ConfigurationProperty;

/**
 * Extends the {@link AbstractConfiguration} class to provide all the necessary
 * parameters to initialize the AMQP Connector.
 *
 */
public class AmqpConfiguration extends AbstractConfiguration {

    /**
     * Setup logging for the {@link AmqpConfiguration}.
     */
    private static final Log LOG = Log.getLog(AmqpConfiguration.class);
	
    /**
     * The framework finds configuration properties through the public getter and setter pairs, not
     * through these fields. Each field stays null until its setter is called, and validate() does
     * not reject a null value.
     */
    private String AmqpUsername;
    private String AmqpPassword;
    private String AmqpHost;
    private String AmqpExchangename;
    private String AmqpQueuename;
    private String AmqpRoutingkey;
    private String AmqpUniqueAttribute;
    private String AmqpNameAttribute;
    private String AmqpPasswordAttribute;
    private String AmqpScimPayloadField;

    /**
     * The AMQP Username.
     *
     * @return String
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_USERNAME",
            helpMessageKey = "UI_AMQP_USERNAME_HELP")
    public String getAmqpUsername() {
        return this.AmqpUsername;
    }

    /**
     * The AMQP Password.
     *
     * @return String
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_PASSWORD",
            helpMessageKey = "UI_AMQP_PASSWORD_HELP")
    public String getAmqpPassword() {
        return this.AmqpPassword;
    }

    /**
     * The AMQP host.
     *
     * @return String
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_HOST",
            helpMessageKey = "UI_AMQP_HOST_HELP")
    public String getAmqpHost() {
        return this.AmqpHost;
    }

    /**
     * The AMQP exchange name.
     *
     * @return String
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_EXCHANGE_NAME",
            helpMessageKey = "UI_AMQP_EXCHANGE_NAME_HELP")
    public String getAmqpExchangename() {
        return this.AmqpExchangename;
    }

    /**
     * The AMQP queue name.
     *
     * @return String
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_QUEUE_NAME",
            helpMessageKey = "UI_AMQP_QUEUE_NAME_HELP")
    public String getAmqpQueuename() {
        return this.AmqpQueuename;
    }

    /**
     * The AMQP routing key.
     *
     * @return String
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_ROUTING_KEY",
            helpMessageKey = "UI_AMQP_ROUTING_KEY_HELP")
    public String getAmqpRoutingkey() {
        return this.AmqpRoutingkey;
    }
    
    /**
     * The property name comes from the accessor name with its first letter lowered. For example,
     * getAmqpUniqueAttribute and setAmqpUniqueAttribute expose "amqpUniqueAttribute". Renaming
     * either accessor changes that name, so a value set under the old name would no longer be
     * found.
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_UNIQUE_ATTRIBUTE",
            helpMessageKey = "UI_AMQP_UNIQUE_ATTRIBUTE_HELP")
    public String getAmqpUniqueAttribute() {
        return this.AmqpUniqueAttribute;
    }

    /**
     * The display key and help key are looked up in the connector's localized messages. A new or
     * renamed key needs its own message entry there.
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_NAME_ATTRIBUTE",
            helpMessageKey = "UI_AMQP_NAME_ATTRIBUTE_HELP")
    public String getAmqpNameAttribute() {
        return this.AmqpNameAttribute;
    }

    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_PASSWORD_ATTRIBUTE",
            helpMessageKey = "UI_AMQP_PASSWORD_ATTRIBUTE_HELP")
    public String getAmqpPasswordAttribute() {
        return this.AmqpPasswordAttribute;
    }

    /**
     * Every property here follows one pattern: the help key is the display key with "_HELP"
     * appended. This one is exposed as "amqpScimPayloadField".
     */
    @ConfigurationProperty(
            displayMessageKey = "UI_AMQP_SCIM_PAYLOAD_FIELD",
            helpMessageKey = "UI_AMQP_SCIM_PAYLOAD_FIELD_HELP")
    public String getAmqpScimPayloadField() {
        return this.AmqpScimPayloadField;
    }

    /**
     * @param AmqpUsername the AmqpUsername to set
     */
    public void setAmqpUsername(String AmqpUsername) {
        // Each setter stores the value exactly as given, including null or empty strings. Nothing
        // in this class trims or checks the value.
        this.AmqpUsername = AmqpUsername;
    }

    /**
     * @param AmqpPassword the AmqpPassword to set
     */
    public void setAmqpPassword(String AmqpPassword) {
        this.AmqpPassword = AmqpPassword;
    }

    /**
     * @param AmqpHost the AmqpHost to set
     */
    public void setAmqpHost(String AmqpHost) {
        this.AmqpHost = AmqpHost;
    }

    /**
     * @param AmqpExchangename the AmqpExchangename to set
     */
    public void setAmqpExchangename(String AmqpExchangename) {
        this.AmqpExchangename = AmqpExchangename;
    }
    
    /**
     * @param AmqpQueuename the AmqpQueuename to set
     */
    public void setAmqpQueuename(String AmqpQueuename) {
        this.AmqpQueuename = AmqpQueuename;
    }
    
    /**
     * @param AmqpRoutingkey the AmqpRoutingkey to set
     */
    public void setAmqpRoutingkey(String AmqpRoutingkey) {
        this.AmqpRoutingkey = AmqpRoutingkey;
    }

    /**
     * @param AmqpUniqueAttribute the AmqpUniqueAttribute to set
     */
    public void setAmqpUniqueAttribute(String AmqpUniqueAttribute) {
        this.AmqpUniqueAttribute = AmqpUniqueAttribute;
    }

    /**
     * @param AmqpNameAttribute the AmqpNameAttribute to set
     */
    public void setAmqpNameAttribute(String AmqpNameAttribute) {
        this.AmqpNameAttribute = AmqpNameAttribute;
    }

    /**
     * @param AmqpPasswordAttribute the AmqpPasswordAttribute to set
     */
    public void setAmqpPasswordAttribute(String AmqpPasswordAttribute) {
        this.AmqpPasswordAttribute = AmqpPasswordAttribute;
    }    
 
    /**
     * @param AmqpScimPayloadField the AmqpScimPayloadField to set
     */
    public void setAmqpScimPayloadField(String AmqpScimPayloadField) {
        this.AmqpScimPayloadField = AmqpScimPayloadField;
    }


    /**
     * No validation is performed on the configuration properties.
     */
    @Override
    public void validate() {
    }
}
