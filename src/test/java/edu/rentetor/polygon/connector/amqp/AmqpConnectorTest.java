/*
 * Checks the connector bundle end to end against a live RabbitMQ broker, with the test feeding and
 * inspecting the queue over a RabbitMQ connection of its own. The bundle is loaded once for the
 * class. Before each test a queue with a random name is declared and bound to the configured topic
 * exchange, and it is deleted after the test. Tests publish JSON person messages straight to the
 * exchange. They then call the connector through a fresh facade from AmqpExample and compare the
 * returned objects and the queue's message count with what the connector is expected to produce.
 */
package edu.rentetor.polygon.connector.amqp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import org.identityconnectors.framework.api.ConfigurationProperties;
import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.api.ConnectorInfo;
import org.identityconnectors.framework.common.exceptions.ConnectionFailedException;
import org.identityconnectors.framework.common.exceptions.ConnectorException;
import org.identityconnectors.framework.common.exceptions.InvalidAttributeValueException;
import org.identityconnectors.framework.common.objects.AttributeInfo;
import org.identityconnectors.framework.common.objects.ConnectorObject;
import org.identityconnectors.framework.common.objects.Name;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.ObjectClassInfo;
import org.identityconnectors.framework.common.objects.Uid;
import org.identityconnectors.framework.common.objects.filter.Filter;
import org.identityconnectors.framework.common.objects.filter.FilterBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the built bundle jar through ConnId's facade against the RabbitMQ broker on localhost,
 * each test on a queue of its own.
 */
class AmqpConnectorTest {

    /**
     * Shared by every test; loading the bundle jar once is enough because no test changes it.
     */
    private static ConnectorInfo info;
    /**
     * Re-read before each test, so a test that sets a wrong password or queue name cannot affect
     * the next one.
     */
    private Properties settings;
    /**
     * The test's own broker connection, separate from any the connector opens; it is used only to
     * publish, count and delete.
     */
    private Connection connection;
    private Channel channel;

    @BeforeAll
    static void loadBundle() throws Exception {
        info = AmqpExample.info();
    }

    @BeforeEach
    void declareQueue() throws Exception {
        settings = AmqpExample.settings();
        // A random suffix keeps messages left by another test or run out of this test's queue.
        String queue = "amqp-test-" + UUID.randomUUID();
        // The queue name doubles as the routing key, and the binding below uses the same key, so
        // every publish lands in this queue only.
        settings.setProperty("amqpQueuename", queue);
        settings.setProperty("amqpRoutingkey", queue);
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(settings.getProperty("amqpHost"));
        factory.setUsername(settings.getProperty("amqpUsername"));
        factory.setPassword(settings.getProperty("amqpPassword"));
        connection = factory.newConnection();
        channel = connection.createChannel();
        // Declared durable as a topic exchange; if an exchange of this name already exists with
        // other arguments, the broker refuses the declaration.
        channel.exchangeDeclare(settings.getProperty("amqpExchangename"), BuiltinExchangeType.TOPIC, true);
        // Non-exclusive so the connector's separate connection may read it, and not auto-delete so
        // it survives that connection closing; deleteQueue removes it.
        channel.queueDeclare(queue, false, false, false, null);
        channel.queueBind(queue, settings.getProperty("amqpExchangename"), queue);
    }

    @AfterEach
    void deleteQueue() throws Exception {
        // Needed because the queue is not auto-delete; closing the connection alone would leave it
        // and any unread messages on the broker.
        channel.queueDelete(settings.getProperty("amqpQueuename"));
        connection.close();
    }

    private void publish(String json) throws Exception {
        // Published with no message properties; single quotes become double quotes so tests can
        // write JSON without escapes, which means payloads cannot contain an apostrophe.
        channel.basicPublish(settings.getProperty("amqpExchangename"), settings.getProperty("amqpRoutingkey"),
                null, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private List<ConnectorObject> search(Filter filter) {
        List<ConnectorObject> found = new ArrayList<>();
        // A new facade per call picks up any setting changed earlier in the test; found::add
        // returns true, so the search is never stopped early.
        AmqpExample.facade(info, settings).search(ObjectClass.ACCOUNT, filter, found::add, null);
        return found;
    }

    private static List<Object> values(ConnectorObject obj, String name) {
        // Throws NullPointerException when the attribute is absent; the absence check for Bob's
        // phone calls getAttributeByName directly instead.
        return obj.getAttributeByName(name).getValue();
    }

    @Test
    void catalogNamesTheConnectorAndEverySetting() {
        assertEquals("AMQP Connector", info.getConnectorDisplayName());
        ConfigurationProperties properties = info.createDefaultAPIConfiguration().getConfigurationProperties();
        // getDisplayName and getHelpMessage return the given default when no localized text
        // exists, so a value still starting with "UI_" marks a missing message.
        assertEquals(10, properties.getPropertyNames().size());
        for (String name : properties.getPropertyNames()) {
            assertTrue(!properties.getProperty(name).getDisplayName("UI_").startsWith("UI_"), name);
            assertTrue(!properties.getProperty(name).getHelpMessage("UI_").startsWith("UI_"), name);
        }
        assertEquals("Payload field", properties.getProperty("amqpScimPayloadField").getDisplayName(null));
    }

    @Test
    void testPassesWithTheRightPasswordAndThrowsWithAWrongOne() {
        // The first call must pass; the facade is rebuilt after the password change so the new
        // value is used.
        AmqpExample.facade(info, settings).test();
        settings.setProperty("amqpPassword", "wrong");
        ConnectorFacade facade = AmqpExample.facade(info, settings);
        assertThrows(ConnectionFailedException.class, facade::test);
    }

    @Test
    void schemaDefinesTheAccountClass() {
        // Only the first object class is read, and it is expected to be the account class.
        ObjectClassInfo account = AmqpExample.facade(info, settings).schema().getObjectClassInfo().iterator().next();
        assertEquals(ObjectClass.ACCOUNT_NAME, account.getType());
        Map<String, AttributeInfo> attrs = account.getAttributeInfo().stream()
                .collect(Collectors.toMap(AttributeInfo::getName, a -> a));
        assertTrue(attrs.containsKey(Name.NAME));
        assertTrue(attrs.get("sourceId").isMultiValued());
        assertTrue(attrs.get("phone").isMultiValued());
        assertTrue(!attrs.get(AmqpConnector.ATTR_MAIL).isMultiValued());
        // The JSON field login-id is exposed as loginId, with the JSON name kept as its native
        // name.
        assertEquals("login-id", attrs.get("loginId").getNativeName());
    }

    @Test
    void searchHandsBackEveryPersonOfTheQueueAndEmptiesIt() throws Exception {
        // Ann covers every field: two emails, two phones, two source ids and two prior subject
        // ids.
        publish("{'message':{'birthDate':'1990-01-02','login-id':'ann','subject-id':'S-1','personalPronoun':'she',"
                + "'name':[{'givenName':'Ann','middleName':'B','familyName':'Lee','nameType':'legal'}],"
                + "'email':[{'emailAddress':'ann.home@example.org','emailType':'home'},"
                + "{'emailAddress':'ann@example.org','emailType':'primary'}],"
                + "'phone':[{'phoneNumber':'555-0101','phoneType':'home'},{'phoneNumber':'555-0102','phoneType':'work'}],"
                + "'sourceId':[{'source':'hr','id':'1'},{'source':'sis','id':'7'}],"
                + "'priorSubject-id':[{'id':'OLD-1'},{'id':'OLD-2'}]}}");
        // Bob has no phone and a single email whose type is work rather than primary.
        publish("{'message':{'name':[{'givenName':'Bob'}],"
                + "'email':[{'emailAddress':'bob@example.org','emailType':'work'}],"
                + "'sourceId':[{'source':'hr','id':'2'}]}}");
        // Cy's email has no emailType, yet its address is still expected as the Name.
        publish("{'message':{'name':[{'givenName':'Cy'}],'email':[{'emailAddress':'cy@example.org'}],"
                + "'sourceId':[{'source':'hr','id':'3'}]}}");

        List<ConnectorObject> found = search(null);

        // Results are expected in publish order: Ann, Bob, Cy.
        assertEquals(3, found.size());
        ConnectorObject ann = found.get(0);
        // With sources hr-1 and sis-7, the expected Uid is sis-7, not the first entry.
        assertEquals(new Uid("sis-7"), ann.getUid());
        // The Name is the bare primary address, while the email attribute carries it as
        // type.address.
        assertEquals("ann@example.org", ann.getName().getNameValue());
        assertEquals(List.of("1990-01-02"), values(ann, "birthDate"));
        assertEquals(List.of("ann"), values(ann, "loginId"));
        assertEquals(List.of("S-1"), values(ann, "subjectId"));
        assertEquals(List.of("she"), values(ann, "personalPronoun"));
        assertEquals(List.of("Ann"), values(ann, "givenName"));
        assertEquals(List.of("B"), values(ann, "middleName"));
        assertEquals(List.of("Lee"), values(ann, "familyName"));
        assertEquals(List.of("legal"), values(ann, "nameType"));
        // Only the primary address is kept; Ann's home address is dropped.
        assertEquals(List.of("primary.ann@example.org"), values(ann, "email"));
        // Both phones are kept, each prefixed with its type.
        assertEquals(List.of("home.555-0101", "work.555-0102"), values(ann, "phone"));
        assertEquals(List.of("hr-1", "sis-7"), values(ann, "sourceId"));
        assertEquals(List.of("OLD-1", "OLD-2"), values(ann, "priorSubjectId"));

        ConnectorObject bob = found.get(1);
        assertEquals(new Uid("hr-2"), bob.getUid());
        assertEquals("bob@example.org", bob.getName().getNameValue());
        assertEquals(List.of("work.bob@example.org"), values(bob, "email"));
        assertEquals(List.of("hr-2"), values(bob, "sourceId"));
        // No phone in the message means no phone attribute at all, not an empty one.
        assertEquals(null, bob.getAttributeByName("phone"));

        ConnectorObject cy = found.get(2);
        assertEquals(new Uid("hr-3"), cy.getUid());
        assertEquals("cy@example.org", cy.getName().getNameValue());

        // A full search is expected to take every message off the queue.
        assertEquals(0, channel.messageCount(settings.getProperty("amqpQueuename")));
    }

    @Test
    void searchFailsAndKeepsTheMessageWhenItCannotRead() throws Exception {
        // email is an empty string rather than a list, which the connector is expected to reject
        // as an invalid attribute.
        publish("{'message':{'name':[{'givenName':'Di'}],'email':'','sourceId':[{'source':'hr','id':'4'}]}}");
        assertThrows(InvalidAttributeValueException.class, () -> search(null));
        // The failed read must leave the message queued.
        assertEquals(1, channel.messageCount(settings.getProperty("amqpQueuename")));

        settings.setProperty("amqpPassword", "wrong");
        // Only the broader ConnectorException type is required here.
        assertThrows(ConnectorException.class, () -> search(null));
    }

    private void publishAnnAndBob() throws Exception {
        // Both get a primary email and an hr source id, so their Names are the addresses and their
        // Uids hr-1 and hr-2.
        publish("{'message':{'name':[{'givenName':'Ann'}],"
                + "'email':[{'emailAddress':'ann@example.org','emailType':'primary'}],'sourceId':[{'source':'hr','id':'1'}]}}");
        publish("{'message':{'name':[{'givenName':'Bob'}],"
                + "'email':[{'emailAddress':'bob@example.org','emailType':'primary'}],'sourceId':[{'source':'hr','id':'2'}]}}");
    }

    @Test
    void searchByNameHandsBackOnlyThatPerson() throws Exception {
        publishAnnAndBob();

        // A Name equals filter reaches the connector as AmqpFilter.byName.
        List<ConnectorObject> found = search(FilterBuilder.equalTo(new Name("bob@example.org")));

        assertEquals(1, found.size());
        assertEquals(new Uid("hr-2"), found.get(0).getUid());
    }

    @Test
    void getObjectStopsAtThePersonAndLeavesTheRestQueued() throws Exception {
        publishAnnAndBob();

        // Ann is first in the queue, so her Uid is found on the first message.
        ConnectorObject ann = AmqpExample.facade(info, settings).getObject(ObjectClass.ACCOUNT, new Uid("hr-1"), null);

        assertEquals("ann@example.org", ann.getName().getNameValue());
        // One message left means Bob's message was neither consumed nor removed once Ann was
        // found.
        assertEquals(1, channel.messageCount(settings.getProperty("amqpQueuename")));
    }

    @Test
    void deleteIsTakenByTheFacade() {
        // Passes as long as delete returns without throwing; nothing else is asserted.
        AmqpExample.facade(info, settings).delete(ObjectClass.ACCOUNT, new Uid("hr-1"), null);
    }
}
