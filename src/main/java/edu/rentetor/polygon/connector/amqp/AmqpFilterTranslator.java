package edu.rentetor.polygon.connector.amqp;

import org.identityconnectors.common.logging.Log;
import org.identityconnectors.framework.common.objects.Attribute;
import org.identityconnectors.framework.common.objects.AttributeUtil;
import org.identityconnectors.framework.common.objects.Name;
import org.identityconnectors.framework.common.objects.Uid;
import org.identityconnectors.framework.common.objects.filter.AbstractFilterTranslator;
import org.identityconnectors.framework.common.objects.filter.EqualsFilter;

/**
 * Translates equals filters on the Name, the Uid and the email attribute into an
 * {@link AmqpFilter}. Every other filter gives none, and the framework filters the results itself.
 */
public class AmqpFilterTranslator extends AbstractFilterTranslator<AmqpFilter> {

    /**
     * Setup logging for the {@link AmqpFilterTranslator}.
     */
    private static final Log LOG = Log.getLog(AmqpFilterTranslator.class);

    @Override
    protected AmqpFilter createEqualsExpression(EqualsFilter filter, boolean not) {
        LOG.info("createEqualsExpression, filter: {0}, not: {1}", filter, not);
        if (not) {
            return null;
        }
        Attribute attr = filter.getAttribute();
        String value = AttributeUtil.getAsStringValue(attr);
        AmqpFilter amqpFilter = new AmqpFilter();
        if (attr.is(Name.NAME)) {
            amqpFilter.byName = value;
        } else if (attr.is(Uid.NAME)) {
            amqpFilter.byUid = value;
        } else if (attr.is(AmqpConnector.ATTR_MAIL)) {
            amqpFilter.byEmailAddress = value;
        } else {
            return null;
        }
        return amqpFilter;
    }
}
