/*
 * Connects the identity connector framework to an AMQP broker and turns queued JSON messages into
 * account objects. init checks and stores the configuration, and test and executeQuery read the
 * host, credentials, exchange, queue, routing key and payload field from it, so init must run
 * before them; dispose clears it again. test opens a connection and a channel and closes them, and
 * schema describes one account object class without touching the broker. executeQuery opens its
 * own connection, declares a topic exchange, binds the configured queue and pulls messages one at
 * a time. It parses each body's payload field into a ConnectorObject, passes that to the handler
 * and then acks the message. No connection is kept between calls.
 */
package edu.rentetor.polygon.connector.amqp;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.identityconnectors.common.logging.Log;
import org.identityconnectors.framework.common.exceptions.ConfigurationException;
import org.identityconnectors.framework.common.exceptions.ConnectionFailedException;
import org.identityconnectors.framework.common.exceptions.ConnectorException;
import org.identityconnectors.framework.common.exceptions.InvalidAttributeValueException;
import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.AttributeInfoBuilder;
import org.identityconnectors.framework.common.objects.ConnectorObject;
import org.identityconnectors.framework.common.objects.ConnectorObjectBuilder;
import org.identityconnectors.framework.common.objects.Name;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.OperationOptions;
import org.identityconnectors.framework.common.objects.ResultsHandler;
import org.identityconnectors.framework.common.objects.Schema;
import org.identityconnectors.framework.common.objects.SchemaBuilder;
import org.identityconnectors.framework.common.objects.Uid;
import org.identityconnectors.framework.common.objects.filter.FilterTranslator;
import org.identityconnectors.framework.spi.Configuration;
import org.identityconnectors.framework.spi.Connector;
import org.identityconnectors.framework.spi.ConnectorClass;
import org.identityconnectors.framework.spi.operations.DeleteOp;
import org.identityconnectors.framework.spi.operations.SchemaOp;
import org.identityconnectors.framework.spi.operations.SearchOp;
import org.identityconnectors.framework.spi.operations.TestOp;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Main implementation of the Amqp Connector
 *
 *
 */
@ConnectorClass(displayNameKey = "UI_AMQP_CONNECTOR_NAME",
        configurationClass = AmqpConfiguration.class)
public class AmqpConnector implements Connector, DeleteOp, SearchOp<AmqpFilter>,  SchemaOp, 
        TestOp  {

    /**
     * Setup logging for the Amqp connector.
     */

    public static final String ATTR_MAIL = "email";
    /**
     * Static logger shared by all instances; every step below logs at info level, including field
     * values read from messages in executeQuery.
     */
    private static final Log LOG = Log.getLog(AmqpConnector.class);

    /**
     * Place holder for the {@link Configuration} passed into the init()
     * method {@link AmqpConnector#init}.
     */
    private AmqpConfiguration configuration;



    /**
     * Gets the Configuration context for this connector.
     */
    public Configuration getConfiguration() {
        // Returns null before init and after dispose, because only init sets the field and dispose
        // clears it.
        return this.configuration;
    }

    /**
     * Callback method to receive the {@link Configuration}.
     *
     */
    public void init(Configuration configuration) {

        LOG.info(">>> Initializing connector");

        //Checking that the configuration is of the right class type
        if (configuration instanceof AmqpConfiguration == false) {
            // A null configuration also lands here, because instanceof is false for null.
            throw new ConfigurationException("Configuration is not instance of "
                    + AmqpConfiguration.class.getName());
        }

        AmqpConfiguration amqpConfig = (AmqpConfiguration) configuration;
        // validate runs before the field is assigned, so if it throws, the connector keeps its
        // previous configuration, which is null on a first init.
        amqpConfig.validate();
        
        this.configuration = amqpConfig;

        LOG.info(">>> Connector initialization finished");

    }

    /**
     * Disposes of the {@link AmqpConnector}'s resources.
     *
     * @see org.identityconnectors.framework.spi.Connector#dispose()
     */
    public void dispose() {
        // After this, test and executeQuery fail when they read the configuration, until init is
        // called again; schema does not use it.
        configuration = null;
    }

    /**
     * {@inheritDoc}
     */
    public FilterTranslator<AmqpFilter> createFilterTranslator(ObjectClass oc, OperationOptions oo) {
    	 LOG.info("inside  createFilterTranslator");
        // Builds a new translator on every call; the object class and options are not passed to
        // it, so every class is translated the same way.
        return new AmqpFilterTranslator();
    }

    /**
     * Check whether unique attribute is the same as name attribute
     */
    private boolean isUniqueAndNameAttributeEqual() {

        LOG.info("inside  isUniqueAndNameAttributeEqual");

        String uniqueAttribute = this.configuration.getAmqpUniqueAttribute();
        String nameAttribute = this.configuration.getAmqpNameAttribute();

        // Null-safe comparison: both null gives true, and only the unique attribute null gives
        // false; otherwise String.equals gives false when the name attribute is null, and true
        // for, say, "uid" and "uid".
        if (uniqueAttribute == null) {
            return (nameAttribute == null) ? true : false;
        } else {
            return (uniqueAttribute.equals(nameAttribute)) ? true : false;
        }
    }


    /**
     * Simple test that opens a channel to the Amqp host to ensure the
     * configuration is valid.
     */
    public void test() {

        Connection connection = null;
        try
        {

            // Only host, username and password come from the configuration; port and virtual host
            // keep the ConnectionFactory defaults.
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(this.configuration.getAmqpHost());
            factory.setUsername(this.configuration.getAmqpUsername());
            factory.setPassword(this.configuration.getAmqpPassword());
            // newConnection throws when the broker can't be reached or rejects the credentials,
            // and that exception goes to the catch below.
            connection = factory.newConnection();
            Channel channel = connection.createChannel();


            // Just by successfully creating the channel, that indicates
            // we made a connection to the Amqp host
            boolean connected = channel.isOpen();
            // A closed channel is only logged, so the method still returns normally; only an
            // exception makes the test fail for the caller.
            if (connected)
                LOG.info("Testing connection succeeded");
            else
            {
                LOG.info("Testing connection failed");
            }
            // Closing the connection also closes the channel created on it, so the channel needs
            // no close of its own.
            connection.close();

        }
        catch (Exception teste)
        {
            // Connection and channel failures land here, are logged and reach the caller.
            LOG.info("in exception teste" + teste.getStackTrace()) ;
            // abort is used instead of close because it does not throw, so the cleanup can't hide
            // the first exception; connection is still null when newConnection itself failed.
            if (connection != null) connection.abort();
            // Any failure, including a configuration cleared by dispose, reaches the caller as
            // ConnectionFailedException.
            throw new ConnectionFailedException(teste);
        }
    }

    /**
     * Builds a new schema on every call from fixed definitions; nothing here depends on the
     * configuration or the broker.
     */
    public Schema schema() {

        LOG.info(">>> schema started");

        // The schema is keyed by this connector class.
        SchemaBuilder builder = new SchemaBuilder(AmqpConnector.class);

        // Supported Attributes on Resource side
        Set<AttributeInfo> attributes = new HashSet<AttributeInfo>();

        //mandatory
        AttributeInfoBuilder sourceId = new AttributeInfoBuilder("sourceId", String.class);
        // Not marked required here; the rule is kept in executeQuery instead, which rejects a
        // message with no sourceId. Values are "source-id" strings such as "hr-42".
        sourceId.setCreateable(true);
        sourceId.setUpdateable(true);
        sourceId.setReadable(true);
        sourceId.setRequired(false);
        sourceId.setMultiValued(true);
        attributes.add(sourceId.build());

        AttributeInfoBuilder priorSubjectId = new AttributeInfoBuilder("priorSubjectId", String.class);
        priorSubjectId.setCreateable(true);
        // The native name is the same message key that executeQuery reads to fill this attribute.
        priorSubjectId.setNativeName("priorSubject-id");
        priorSubjectId.setUpdateable(true);
        priorSubjectId.setReadable(true);
        priorSubjectId.setRequired(false);
        priorSubjectId.setMultiValued(true);
        attributes.add(priorSubjectId.build());

        //optional
        AttributeInfoBuilder personalPronoun = new AttributeInfoBuilder();
        personalPronoun.setName("personalPronoun");
        personalPronoun.setCreateable(true);
        personalPronoun.setUpdateable(true);
        personalPronoun.setReadable(true);
        personalPronoun.setRequired(false);
        personalPronoun.setMultiValued(false);
        attributes.add(personalPronoun.build());

        //optional
        AttributeInfoBuilder subjectId = new AttributeInfoBuilder();
        subjectId.setName("subjectId");
        // subject-id is the message key whose value executeQuery copies into this attribute.
        subjectId.setNativeName("subject-id");
        subjectId.setCreateable(true);
        subjectId.setUpdateable(true);
        subjectId.setReadable(true);
        subjectId.setRequired(false);
        subjectId.setMultiValued(false);
        attributes.add(subjectId.build());
                
        //optional
        AttributeInfoBuilder loginId = new AttributeInfoBuilder();
        loginId.setName("loginId");
        // login-id is the message key whose value executeQuery copies into this attribute.
        loginId.setNativeName("login-id");
        loginId.setCreateable(true);
        loginId.setUpdateable(true);
        loginId.setReadable(true);
        loginId.setRequired(false);
        loginId.setMultiValued(false);
        attributes.add(loginId.build());

        //optional
        AttributeInfoBuilder birthDate = new AttributeInfoBuilder();
        birthDate.setName("birthDate");
        birthDate.setCreateable(true);
        birthDate.setUpdateable(true);
        birthDate.setReadable(true);
        birthDate.setRequired(false);
        birthDate.setMultiValued(false);
        attributes.add(birthDate.build());

        //optional
        AttributeInfoBuilder nameType = new AttributeInfoBuilder();
        // nameType, middleName, givenName and familyName are filled only from the first entry of
        // the message's name array.
        nameType.setName("nameType");
        nameType.setCreateable(true);
        nameType.setUpdateable(true);
        nameType.setReadable(true);
        nameType.setRequired(false);
        nameType.setMultiValued(false);
        attributes.add(nameType.build());


        //optional
        AttributeInfoBuilder middleName = new AttributeInfoBuilder();
        middleName.setName("middleName");
        middleName.setCreateable(true);
        middleName.setUpdateable(true);
        middleName.setReadable(true);
        middleName.setRequired(false);
        middleName.setMultiValued(false);
        attributes.add(middleName.build());

        AttributeInfoBuilder givenName = new AttributeInfoBuilder();
        givenName.setName("givenName");
        givenName.setCreateable(true);
        givenName.setUpdateable(true);
        givenName.setReadable(true);
        givenName.setRequired(false);
        givenName.setMultiValued(false);
        attributes.add(givenName.build());

        AttributeInfoBuilder familyName = new AttributeInfoBuilder();
        familyName.setName("familyName");
        familyName.setCreateable(true);
        familyName.setUpdateable(true);
        familyName.setReadable(true);
        familyName.setRequired(false);
        familyName.setMultiValued(false);
        attributes.add(familyName.build());

        //optional
        AttributeInfoBuilder fullname = new AttributeInfoBuilder();
        fullname.setName("fullname");
        fullname.setCreateable(true);
        fullname.setUpdateable(true);
        fullname.setReadable(true);
        fullname.setRequired(false);
        fullname.setMultiValued(false);
        attributes.add(fullname.build());

        //optional
        AttributeInfoBuilder firstname = new AttributeInfoBuilder();
        firstname.setName("firstname");
        firstname.setCreateable(true);
        firstname.setUpdateable(true);
        firstname.setReadable(true);
        firstname.setRequired(false);
        firstname.setMultiValued(false);
        attributes.add(firstname.build());

        //optional
        AttributeInfoBuilder lastname = new AttributeInfoBuilder();
        lastname.setName("lastname");
        lastname.setCreateable(true);
        lastname.setUpdateable(true);
        lastname.setReadable(true);
        lastname.setRequired(false);
        lastname.setMultiValued(false);
        attributes.add(lastname.build());

        //optional
        AttributeInfoBuilder orgId = new AttributeInfoBuilder();
        orgId.setName("orgId");
        orgId.setCreateable(true);
        orgId.setUpdateable(true);
        orgId.setReadable(true);
        orgId.setRequired(false);
        orgId.setMultiValued(false);
        attributes.add(orgId.build());

        //optional
        AttributeInfoBuilder job = new AttributeInfoBuilder();
        job.setName("job");
        job.setCreateable(true);
        job.setUpdateable(true);
        job.setReadable(true);
        job.setRequired(false);
        job.setMultiValued(false);
        attributes.add(job.build());

        //mandatory
        AttributeInfoBuilder email = new AttributeInfoBuilder(ATTR_MAIL, String.class);
        email.setCreateable(true);
        email.setUpdateable(true);
        email.setReadable(true);
        email.setRequired(false);
        email.setMultiValued(false);
        attributes.add(email.build());

        //optional
        AttributeInfoBuilder phone = new AttributeInfoBuilder("phone", String.class);
        phone.setCreateable(true);
        phone.setUpdateable(true);
        phone.setReadable(true);
        phone.setRequired(false);
        // Multi-valued because executeQuery stores a list of "type.number" strings, such as
        // "mobile.555".
        phone.setMultiValued(true);
        attributes.add(phone.build());

        //optional
        AttributeInfoBuilder active = new AttributeInfoBuilder();
        active.setName("active");
        active.setCreateable(true);
        active.setUpdateable(true);
        active.setReadable(true);
        active.setRequired(false);
        active.setMultiValued(false);
        attributes.add(active.build());
       

        // All attributes above belong to the single object class defined here, the account class
        // of the objects that executeQuery builds.
        builder.defineObjectClass(ObjectClass.ACCOUNT_NAME,attributes);

        LOG.info(">>> schema finished");
       // The returned schema holds the one account class defined above.
       return builder.build();


    }

    /**
     * The filter and options are not read, so the result depends only on what is in the queue.
     */
    @Override
    public void executeQuery(ObjectClass oc, AmqpFilter filter,
            ResultsHandler handler, OperationOptions oo) {

        LOG.info(">>> executeQuery ");

        Connection connection = null;
        try
        {
            LOG.info("about to create factory");
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(this.configuration.getAmqpHost());
            factory.setUsername(this.configuration.getAmqpUsername());
            factory.setPassword(this.configuration.getAmqpPassword());
            // Each query opens a new connection, which is closed at the end or aborted on failure.
            connection = factory.newConnection();
            Channel channel = connection.createChannel();

            boolean durable = true;

            // The exchange is declared as durable and of type topic; an existing exchange with the
            // same name but other properties makes the broker reject the declare, which ends in
            // the catch.
            channel.exchangeDeclare(this.configuration.getAmqpExchangename(), BuiltinExchangeType.TOPIC, durable);
            channel.queueDeclare();
            String queueName = this.configuration.getAmqpQueuename();
            LOG.info("about to bind queue" + queueName + this.configuration.getAmqpExchangename() + this.configuration.getAmqpRoutingkey());
            // The configured queue must already exist on the broker; binding a missing queue
            // raises a channel error that ends the query through the catch.
            channel.queueBind(queueName, this.configuration.getAmqpExchangename(), this.configuration.getAmqpRoutingkey());
            
            
            boolean connected = channel.isOpen();
            // As in test, a closed channel is only logged; the next broker call on it would throw
            // instead.
            if (connected)
                LOG.info("Testing connection succeeded");
            else
            {
                LOG.info("Testing connection failed");
            }
            
            // Each message is acked only after the handler took its object, so a message that fails
            // to parse or to be handled stays in the queue.
            boolean autoAck=false; // acknowledgment is covered below
            GetResponse response;
            do {
                LOG.info("about to get response");
            	// basicGet takes at most one message and returns null when the queue is empty,
            	// which ends the loop below.
            	response = channel.basicGet(queueName, autoAck);
            	if (response == null) // no more messages
            	    break;
                    // The body is decoded as UTF-8 before it is parsed as JSON.
                    String message = new String(response.getBody(), "UTF-8");
                   
                    LOG.info("just got the message body");
                    
                    // The delivery tag is saved now so that the same message can be acked after
                    // the handler has taken its object.
                    long deliveryTag = response.getEnvelope().getDeliveryTag();
                    // A new builder for each message keeps attributes from running over from one
                    // message into the next.
                    ConnectorObjectBuilder builder = new ConnectorObjectBuilder();
                    LOG.info("ConnectorObjectBuilder instantiated ");
                    // now parse the message
                try {
                        JSONParser jsonParser = new JSONParser();
                        // Malformed JSON throws ParseException, and a top-level value that is not
                        // an object throws ClassCastException; both go to the catch below.
                        JSONObject jsonObject = (JSONObject) jsonParser.parse(message);
                        LOG.info("just did initial object parse of message");
                        // The field name comes from the configuration; if the message lacks that
                        // field, scimMsg is null and the first containsKey throws
                        // NullPointerException.
                        JSONObject scimMsg = (JSONObject) jsonObject.get(this.configuration.getAmqpScimPayloadField());
                        LOG.info("just got the scim message");
                        LOG.info("payload field " + this.configuration.getAmqpScimPayloadField());
                        String value;
                      
                        // Optional scalar fields are copied only when present, non-null and
                        // non-empty, so "birthDate": "" adds nothing; a value that is not a string
                        // throws at the cast.
                        if (scimMsg.containsKey("birthDate") && !(scimMsg.get("birthDate") == null) && !(scimMsg.get("birthDate").equals(""))) {
                                value = (String) scimMsg.get("birthDate");
                                LOG.info(value);
                                builder.addAttribute("birthDate", value);
                        }
                        // The key read from the message is "login-id", stored under the schema
                        // attribute loginId.
                        if (scimMsg.containsKey("login-id") && !(scimMsg.get("login-id") == null) && !(scimMsg.get("login-id").equals(""))) {
                                value = (String) scimMsg.get("login-id");
                                LOG.info(value);
                                builder.addAttribute("loginId", value);
                        }
                         if (scimMsg.containsKey("subject-id") && !(scimMsg.get("subject-id") == null) && !(scimMsg.get("subject-id").equals(""))) {
                                value = (String) scimMsg.get("subject-id");
                                LOG.info(value);
                                builder.addAttribute("subjectId", value);
                        }
                        if (scimMsg.containsKey("personalPronoun") && !(scimMsg.get("personalPronoun") == null) && !(scimMsg.get("personalPronoun").equals(""))) {
                                value = (String) scimMsg.get("personalPronoun");
                                LOG.info(value);
                                builder.addAttribute("personalPronoun", value);
                        }
                         //parse names
                        LOG.info("about to get names");
                        // A missing name, email or sourceId throws, and the catch below hands the
                        // failure on, so no partial object is built.
                        if (!scimMsg.containsKey("name") || (scimMsg.get("name") == null) || scimMsg.get("name").equals("")) {
                          throw new InvalidAttributeValueException("Missing mandatory attribute name");
                        }
                        // The check above only rules out absent, null or empty-string values, so a
                        // name given as a non-empty string passes it and then fails this cast.
                        JSONArray names = (JSONArray) scimMsg.get("name");
                        
                        LOG.info("got names");
                        Iterator itr2 = names.iterator();
                        JSONArray phoneNumbers;
                        // only the first name entry is used
                        if (itr2.hasNext()) {
                            LOG.info("inside name iterator");
                            JSONObject name = (JSONObject) itr2.next();
                            // Unlike the top-level fields, name parts are checked by key only, so
                            // present but null or empty values are not filtered out.
                            if (name.containsKey("middleName"))
                            {
                                value = (String) name.get("middleName");
                                LOG.info(value);
                                builder.addAttribute("middleName", value);
                            }
                            if (name.containsKey("givenName"))
                            {
                                value= (String) name.get("givenName");
                                LOG.info(value);
                                builder.addAttribute("givenName", value);   
                            }
                             if (name.containsKey("familyName"))
                            {
                                value= (String) name.get("familyName");
                                LOG.info(value);
                                builder.addAttribute("familyName", value);   
                            }
                            if (name.containsKey("nameType"))
                            {
                                value= (String) name.get("nameType");
                                LOG.info(value);
                                builder.addAttribute("nameType", value);   
                            }
                        }
                       LOG.info("finished names");
                        // This is the same rule as for name, and the exception text uses "email1".
                        if (!scimMsg.containsKey("email") || (scimMsg.get("email") == null) || scimMsg.get("email").equals("")) {
                          throw new InvalidAttributeValueException("Missing mandatory attribute email1");
                        }
                        JSONArray emails = (JSONArray) scimMsg.get("email");
                        LOG.info("got emails");
                        boolean primary = false;
                        Iterator itr3 = emails.iterator();
                        while (itr3.hasNext()) {
                            JSONObject email = (JSONObject) itr3.next();
                            value = (String) email.get("emailAddress");
                            
                            String type = (String) email.get("emailType");
                            String typedValue = type + "." + value;
                            
                            if ((value != null) && !(value.equals("")))  {
                                LOG.info("adding email " + typedValue);
                                builder.addAttribute("email", typedValue);
                                // An entry of type "primary" also sets the object's Name to the
                                // bare address, without the type prefix.
                                if ("primary".equals(type))
                                {   
                                    ////need to add default name attribute
                                    builder.setName(new Name(value));                           
                                    primary = true;
                                }
                            }     
                        }
                       // With no primary entry, the first entry's address becomes the Name even if
                       // it was skipped above as null or empty; an empty email array makes get(0)
                       // throw IndexOutOfBoundsException.
                       if (!primary)
                        {
                            JSONObject email = (JSONObject) emails.get(0);
                            value = (String) email.get("emailAddress");   
                            ////need to add default name attribute
                            builder.setName(new Name(value));
                        
                        }
                         // Phones are optional.
                         // [{"phoneType":"mobile","phoneNumber":"555"},{"phoneType":"home","phoneNumber":""}]
                         // yields ["mobile.555"], and the attribute is added only if at least one
                         // number is left.
                         if (scimMsg.containsKey("phone") && !(scimMsg.get("phone") == null) && !(scimMsg.get("phone").equals(""))) {
                                 phoneNumbers = (JSONArray) scimMsg.get("phone");
                                 LOG.info("got array of phones size " + phoneNumbers.size());
                                Iterator itr4 = phoneNumbers.iterator();
                                List<String> phones = new ArrayList<String>();
                                while (itr4.hasNext()) {
                                    JSONObject phone = (JSONObject) itr4.next();
                                    value = (String) phone.get("phoneNumber");
                                     String type = (String) phone.get("phoneType");
                                    String typedValue = type + "." + value;
                                    LOG.info("processing phoneNumber " + value + "-" + type + "-" + typedValue +"-");
                                    if ((value != null) && !(value.equals(""))) {
                                        LOG.info("adding phone " + typedValue);
                                        phones.add(typedValue);
                                    }
                                }
                                if (!phones.isEmpty()) builder.addAttribute("phone", phones);
                        }  
                         
                         
                        // sourceId is required even though the schema marks it as not required;
                        // without it the whole message fails.
                        if (!scimMsg.containsKey("sourceId") || (scimMsg.get("sourceId") == null) || scimMsg.get("sourceId").equals("")) {
                          throw new InvalidAttributeValueException("Missing mandatory attribute sourceId");
                        }
                        JSONArray sIds = (JSONArray) scimMsg.get("sourceId");
                        Iterator itr6 = sIds.iterator();
                        List<String> sourceIds = new ArrayList<String>();
                        // Each entry becomes "source-id", so {"source":"hr","id":"42"} gives
                        // "hr-42". setUid runs for each entry, so the last entry's value is the
                        // Uid, and an empty array leaves the Uid unset.
                        while (itr6.hasNext()) {
                            JSONObject sId = (JSONObject) itr6.next();
                            String id = (String) sId.get("id");
                            String source = (String) sId.get("source");
                            String finalId = source + "-" + id;
                            sourceIds.add(finalId);
                            builder.setUid(finalId);
                        }
                        builder.addAttribute("sourceId", sourceIds);

                        if (scimMsg.containsKey("priorSubject-id") && !(scimMsg.get("priorSubject-id") == null) && !(scimMsg.get("priorSubject-id").equals("")))
                        {
                            // Prior subject ids keep only their id part, with no source prefix, so
                            // {"id":"7"} gives "7".
                            JSONArray psIds = (JSONArray) scimMsg.get("priorSubject-id");
                            Iterator itr7 = psIds.iterator();
                            List<String> priorIds = new ArrayList<String>();
                            while (itr7.hasNext()) {
                            JSONObject psId = (JSONObject) itr7.next();
                            String id = (String) psId.get("id");
                            priorIds.add(id);
                            }
                            if (!priorIds.isEmpty()) builder.addAttribute("priorSubjectId", priorIds);
                        }
                      
                      
                      LOG.info("done parsing json");
                    }
				catch(Exception e)
                {
                	// Parse failures are logged and end the query through the outer catch; the
                	// message is not acked, so it stays in the queue.
                	LOG.info("Exception parsing json" + e.getMessage());
                	LOG.info("Exception parsing json" + e.getCause());
                	LOG.info("Exception parsing json" + e.getStackTrace());
                	// The exception is thrown again, so the outer catch aborts the connection and
                	// the message stays unacked.
                	throw e;
                }
                
                	LOG.info("about to call createConnectorObject");
                    // If build or handle throws, the outer catch ends the query and this message
                    // and later ones stay in the queue; a handler that returns false ends it too.
                    ConnectorObject obj = builder.build();
                    LOG.info("about to call handler");
                    // The handler's return value decides whether to fetch another message; the ack
                    // below is sent only after handle returns.
                    boolean more = handler.handle(obj);
                    // The ack covers only this delivery tag (multiple is false), so earlier
                    // unacked messages are not confirmed by it.
                    channel.basicAck(deliveryTag, false);
                    LOG.info("finished call handler");
                    // When the handler asks to stop, the remaining messages are left in the queue
                    // for the next query.
                    if (!more)
                        break;
                 } while (response != null);
                 LOG.info("message response was null");
                
                    // Normal exit: reached when the queue is empty or when the handler asked to
                    // stop, and every message handed to the handler has been acked by then.
                    connection.close();	
                  
                   
               
                }
               
            
        catch (Exception queryEx)
        {
        			// Connection, declare, bind, parse, build and handler failures all end here; the
        			// connection is dropped, so unacked messages return to the queue, and the
        			// caller gets the failure.
        			LOG.info("in exception queryEx" + queryEx.getMessage());
        			LOG.info("in exception queryEx" + queryEx.getCause());
        			LOG.info("in exception queryEx" + queryEx.getStackTrace());
        			if (connection != null) connection.abort();
        			// A ConnectorException such as InvalidAttributeValueException goes through
        			// unchanged; any other exception is wrapped in a ConnectorException.
        			throw ConnectorException.wrap(queryEx);
        }
        LOG.info(">>> executeQuery finished");
    }

   /**
    * Only logs its arguments: it does not contact the broker or remove anything, and it returns
    * normally for any class and uid.
    */
   public void delete(ObjectClass oc, Uid uid, OperationOptions oo) {

       LOG.info(">>> delete {0} {1} {2}", oc, uid, oo);

        LOG.info(">>> delete finished");
    }

  

}
