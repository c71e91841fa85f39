/*
 * Turns a cargo voyage or its person extension into a JSON object holding what an ERINOT or PAXLST
 * message reports to the provider. Both builders start from a shared header of type, recipient,
 * common access reference and voyage number, then add their body through small helpers. The
 * verification methods build the message for both versions and compare the JSON trees, so any
 * field difference makes them unequal, including the order of waypoints, consignments, goods or
 * persons. EriReportingHandlerSupplier calls the same builders and adds the sending fields on top.
 */
package nl.raldarel.bics2.common.access.comm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import nl.raldarel.bics2.common.entity.DomainEntity;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CPConsignment;
import nl.raldarel.bics2.common.entity.compound.CPConvoy;
import nl.raldarel.bics2.common.entity.compound.CPPersonExtension;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.GoodItem;
import nl.raldarel.bics2.common.entity.file.Person;
import nl.raldarel.bics2.common.entity.file.Vessel;
import nl.raldarel.bics2.common.entity.file.Waypoint;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.personal.Hull;
import nl.raldarel.bics2.common.entity.refdata.Country;
import nl.raldarel.bics2.common.entity.refdata.Location;
import nl.raldarel.bics2.common.entity.refdata.Provider;

/**
 * Builds the contents of the ERINOT and PAXLST messages, one JSON object each: what the voyage or its persons
 * report to the provider. Two versions produce the same message when their contents are equal.
 */
public final class EriMessageBuilder implements IEriMessageVerificationService {

    @Override
    public boolean wouldProduceIdenticalErinot(CPCargoVoyage original, CPCargoVoyage modified, Provider provider,
            Address senderAddress) {
        // Both messages get the same provider and sender address, so only differences between the
        // voyages count. Gson compares objects member by member and arrays element by element in
        // order.
        return erinot(original, provider, senderAddress).equals(erinot(modified, provider, senderAddress));
    }

    @Override
    public boolean wouldProduceIdenticalPaxlst(CPPersonExtension original, CPPersonExtension modified, Provider provider) {
        // Same comparison for the person lists; a PAXLST carries no sender address.
        return paxlst(original, provider).equals(paxlst(modified, provider));
    }

    static JsonObject erinot(CPCargoVoyage cpVoyage, Provider provider, Address senderAddress) {
        CargoVoyage voyage = cpVoyage.entity();
        JsonObject message = header(EMessageType.ERINOT, provider, voyage);
        message.addProperty("signalling", name(voyage.getSignalling()));
        message.addProperty("hazardousGoods", name(voyage.getHazardousGoodsStatus()));
        // Without a sender address the key is left out entirely rather than set to null.
        if (senderAddress != null) {
            message.add("senderAddress", address(senderAddress));
        }
        CPConvoy convoy = cpVoyage.getCPConvoy();
        // A voyage without a convoy gets no convoy key, and convoy dimensions are likewise left
        // out when absent.
        if (convoy != null) {
            JsonObject convoyJson = new JsonObject();
            convoyJson.addProperty("type", key(convoy.entity().getType()));
            if (convoy.getDimensions() != null) {
                convoyJson.addProperty("lengthCm", convoy.getDimensions().getLengthCm());
                convoyJson.addProperty("widthCm", convoy.getDimensions().getWidthCm());
                convoyJson.addProperty("draughtCm", convoy.getDimensions().getDraughtCm());
                convoyJson.addProperty("heightCm", convoy.getDimensions().getHeightCm());
            }
            JsonArray vessels = new JsonArray();
            for (Vessel vessel : convoy.getVessels()) {
                JsonObject vesselJson = hull(vessel.getHull());
                // Each vessel is its hull's JSON plus the nameGiving flag.
                vesselJson.addProperty("nameGiving", vessel.isNameGiving());
                vessels.add(vesselJson);
            }
            convoyJson.add("vessels", vessels);
            message.add("convoy", convoyJson);
        }
        JsonArray route = new JsonArray();
        for (Waypoint waypoint : cpVoyage.getWaypoints()) {
            JsonObject point = new JsonObject();
            // Waypoints keep their list order. Times are written through toString, so their text
            // format is that of the time type.
            point.addProperty("location", srs(waypoint.getLocation()));
            point.addProperty("eta", text(waypoint.getEta()));
            point.addProperty("etd", text(waypoint.getEtd()));
            route.add(point);
        }
        message.add("route", route);
        JsonArray consignments = new JsonArray();
        for (CPConsignment consignment : cpVoyage.getConsignments()) {
            JsonObject consignmentJson = new JsonObject();
            consignmentJson.addProperty("loading", srs(consignment.entity().getLoadingLocation()));
            consignmentJson.addProperty("discharge", srs(consignment.entity().getDischargeLocation()));
            JsonArray goods = new JsonArray();
            for (GoodItem item : consignment.getGoodItems()) {
                goods.add(good(item));
            }
            consignmentJson.add("goods", goods);
            consignments.add(consignmentJson);
        }
        message.add("consignments", consignments);
        return message;
    }

    static JsonObject paxlst(CPPersonExtension cpPersons, Provider provider) {
        // The header voyage comes from the person extension. Each person is its address JSON plus
        // function and identity document type, so Person.getAddress must not be null.
        JsonObject message = header(EMessageType.PAXLST, provider, cpPersons.entity().getVoyage());
        JsonArray persons = new JsonArray();
        for (Person person : cpPersons.getPersons()) {
            JsonObject personJson = address(person.getAddress());
            personJson.addProperty("function", name(person.getFunction()));
            personJson.addProperty("document", name(person.getIdDocumentType()));
            persons.add(personJson);
        }
        message.add("persons", persons);
        return message;
    }

    /**
     * The recipient is the provider's domain key. The voyage must have a file, because its common
     * access reference is read without a check.
     */
    private static JsonObject header(EMessageType type, Provider provider, CargoVoyage voyage) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type.name());
        message.addProperty("recipient", provider.getDomainKey());
        message.addProperty("commonAccessReference", voyage.getFile().getCommonAccessReference());
        message.addProperty("voyageNumber", voyage.getNumber());
        return message;
    }

    private static JsonObject hull(Hull hull) {
        JsonObject json = new JsonObject();
        // A null hull gives an empty object, not null, so a vessel without a hull still appears in
        // the list with only its nameGiving flag.
        if (hull != null) {
            json.addProperty("name", hull.getName());
            json.addProperty("idType", name(hull.getCodeList()));
            json.addProperty("id", hull.getIdentification());
            json.addProperty("callSign", hull.getCallSign());
            json.addProperty("type", key(hull.getType()));
            json.addProperty("nationality", country(hull.getNationality()));
        }
        return json;
    }

    /**
     * Dangerous and non-dangerous details are added only when they are set, while dangerous,
     * grossWeightKg, packing and vessel are always present.
     */
    private static JsonObject good(GoodItem item) {
        JsonObject json = new JsonObject();
        json.addProperty("dangerous", item.isDangerousGood());
        if (item.getDangerousGood() != null) {
            json.addProperty("unNumber", item.getDangerousGood().getUnNumber());
            json.addProperty("hazardClass", item.getDangerousGood().getHazardClass());
            json.addProperty("packingGroup", item.getDangerousGood().getPackingGroup());
        }
        if (item.getNonDangerousGood() != null) {
            json.addProperty("hsCode", item.getNonDangerousGood().getHsCode());
        }
        json.addProperty("grossWeightKg", item.getGrossWeightKg());
        json.addProperty("packing", key(item.getPackingType()));
        json.addProperty("vessel", item.getHull() == null ? null : item.getHull().getIdentification());
        if (item.getContainer() != null) {
            json.addProperty("container", item.getContainer().getNumber());
            // The container type is optional. Without it containerType is null, while the number
            // and the stowage location are still written.
            json.addProperty("containerType", item.getContainer().getType() == null ? null : item.getContainer().getType().getContId());
            json.addProperty("stowage", item.getContainer().getStowageLocation());
        }
        return json;
    }

    private static JsonObject address(Address address) {
        JsonObject json = new JsonObject();
        json.addProperty("organization", address.getOrganization());
        json.addProperty("familyName", address.getFamilyName());
        json.addProperty("givenName", address.getGivenName());
        json.addProperty("gender", address.getGender());
        json.addProperty("dateOfBirth", text(address.getDateOfBirth()));
        json.addProperty("placeOfBirth", address.getPlaceOfBirth());
        json.addProperty("nationality", country(address.getNationality()));
        json.addProperty("rank", address.getRank());
        json.addProperty("passport", address.getPassport());
        json.addProperty("identityCard", address.getIdentityCard());
        json.addProperty("seamansBook", address.getSeamansBook());
        json.addProperty("street", address.getStreet());
        json.addProperty("zipCode", address.getZipCode());
        json.addProperty("city", address.getCity());
        json.addProperty("country", country(address.getCountry()));
        json.addProperty("telephone", address.getTelephone());
        json.addProperty("emailAddress", address.getEmailAddress());
        return json;
    }

    /**
     * These helpers turn a missing reference into null. Gson stores that as a JSON null member, so
     * the key stays in the message, unlike the sender address and convoy.
     */
    private static String srs(Location location) {
        return location == null ? null : location.getSrsCode();
    }

    private static String country(Country country) {
        return country == null ? null : country.getUNCountryCode();
    }

    private static String key(DomainEntity entity) {
        return entity == null ? null : entity.getDomainKey();
    }

    /**
     * Enums are written by constant name, so renaming a constant changes the message contents.
     */
    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
