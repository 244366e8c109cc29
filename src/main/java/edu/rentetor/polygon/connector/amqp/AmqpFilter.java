package edu.rentetor.polygon.connector.amqp;

/*
 * Amqp filter entity.
 *
 * Used only for the purpose of filter translation and execution.
 *
 */
public class AmqpFilter {

    public String byName;
    public String byUid;
    public String byEmailAddress;

    @Override
    public String toString() {
        // Null fields print as null; byUid is printed without quotes, unlike the other two fields.
        StringBuilder bld = new StringBuilder();
        bld.append("AmqpFilter{");
        bld.append("byName='").append(byName).append('\'');
        bld.append(", byUid=").append(byUid);
        bld.append(", byEmailAddress='").append(byEmailAddress).append('\'');
        bld.append('}');
        return bld.toString();
    }


}
