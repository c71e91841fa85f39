/*
 * Single list of the classes handed to Hibernate: the two auto-applied converters and the entities
 * of reference data, personal data, voyage files, messages, users, notifications and
 * authentication keys.
 */
package nl.raldarel.bics2.common.persistence;

import java.util.List;

import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.common.entity.EventLog;
import nl.raldarel.bics2.common.entity.LocalUser;
import nl.raldarel.bics2.common.entity.UserGroup;
import nl.raldarel.bics2.common.entity.config.Notification;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.Consignment;
import nl.raldarel.bics2.common.entity.file.Convoy;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.OperationalStatus;
import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.PersonExtension;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.hermesauth.LocalAuthKeyConfig;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.ContainerType;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.DangerousGood;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.NonDangerousGood;
import nl.raldarel.bics2.common.entity.refdata.PackingType;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.refdata.VesselType;

/**
 * The annotated classes that Hibernate maps: the entities and the auto-applied converters.
 */
public final class PersistentClasses {

    public static final List<Class<?>> ALL = List.of(DateTimeConverter.class, LocalDateConverter.class,
        Country.class, Location.class, VesselType.class, DangerousGood.class, NonDangerousGood.class,
        PackingType.class, ContainerType.class, Provider.class, ReportingPoint.class,
        Address.class, Hull.class,
        BicsFile.class, OperationalStatus.class, CargoVoyage.class, PersonExtension.class, Person.class,
        Convoy.class, Vessel.class, Waypoint.class, Consignment.class, GoodItem.class,
        MessageSummary.class, EventLog.class, LocalUser.class, UserGroup.class, Notification.class,
        LocalAuthKeyConfig.class);

    /**
     * Private constructor: the class only holds the constant and is never instantiated.
     */
    private PersistentClasses() {
    }
}
