/*
 * Calls AmqpFilterTranslator directly, without a bundle or broker. It checks that equals filters
 * on the Name, the Uid and the mail attribute each set the matching AmqpFilter field, and that
 * negated, other-attribute and non-equals filters produce no AmqpFilter.
 */
package edu.rentetor.polygon.connector.amqp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.identityconnectors.framework.common.objects.AttributeBuilder;
import org.identityconnectors.framework.common.objects.Name;
import org.identityconnectors.framework.common.objects.Uid;
import org.identityconnectors.framework.common.objects.filter.Filter;
import org.identityconnectors.framework.common.objects.filter.FilterBuilder;
import org.junit.jupiter.api.Test;

class AmqpFilterTranslatorTest {

    /**
     * A new translator per call; translate returns an empty list when the expression it builds is
     * null.
     */
    private static List<AmqpFilter> translate(Filter filter) {
        return new AmqpFilterTranslator().translate(filter);
    }

    @Test
    void equalsFiltersOnNameUidAndEmailAloneGiveAnAmqpFilter() {
        assertEquals("ann@example.org", translate(FilterBuilder.equalTo(new Name("ann@example.org"))).get(0).byName);
        assertEquals("hr-1", translate(FilterBuilder.equalTo(new Uid("hr-1"))).get(0).byUid);
        assertEquals("primary.ann@example.org", translate(FilterBuilder.equalTo(
                AttributeBuilder.build(AmqpConnector.ATTR_MAIL, "primary.ann@example.org"))).get(0).byEmailAddress);

        // The not flag makes createEqualsExpression return null before the attribute is examined.
        assertTrue(translate(FilterBuilder.not(FilterBuilder.equalTo(new Name("ann@example.org")))).isEmpty());
        // phone is none of the three supported attributes.
        assertTrue(translate(FilterBuilder.equalTo(AttributeBuilder.build("phone", "home.555-0101"))).isEmpty());
        // startsWith expressions are not built by AmqpFilterTranslator, so they also yield an
        // empty list.
        assertTrue(translate(FilterBuilder.startsWith(new Name("ann"))).isEmpty());
    }
}
