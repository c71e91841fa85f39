package nl.raldarel.bics2.applic.persistence.facade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import nl.raldarel.bics2.applic.entity.message.EMessageStatus;
import nl.raldarel.bics2.applic.entity.message.MessageSummary;
import nl.raldarel.bics2.applic.persistence.dao.MessageSummaryDao;
import nl.raldarel.bics2.applic.persistence.dao.file.BicsFileDao;
import nl.raldarel.bics2.applic.persistence.dao.file.CargoVoyageDao;
import nl.raldarel.bics2.applic.persistence.dao.file.PersonExtensionDao;
import nl.raldarel.bics2.common.entity.file.BicsFile;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.message.EMessageType;
import nl.technolution.hibernate.IDataTx;

/**
 * Reads reporting units and their message summaries in one data transaction.
 */
public final class ReportingUnitHandler {

    private final BicsFileDao bicsFileDao;
    private final CargoVoyageDao cargoVoyageDao;
    private final PersonExtensionDao personExtensionDao;
    private final MessageSummaryDao messageSummaryDao;

    public ReportingUnitHandler(IDataTx dataTx) {
        this.bicsFileDao = new BicsFileDao(dataTx);
        this.cargoVoyageDao = new CargoVoyageDao(dataTx);
        this.personExtensionDao = new PersonExtensionDao(dataTx);
        this.messageSummaryDao = new MessageSummaryDao(dataTx);
    }

    // Returns null when no reporting unit of the message type has the given primary key.
    public ReportingUnitEntity getReportingUnit(int reportingUnitId, EMessageType messageType) {
        switch (messageType) {
            case ERINOT:
                return cargoVoyageDao.findByPrimaryKey(reportingUnitId);
            case PAXLST:
                return personExtensionDao.findByPrimaryKey(reportingUnitId);
            default:
                throw new IllegalArgumentException("Unhandled message type: " + messageType);
        }
    }

    // The voyage of the file first, then its person extensions. Empty when the file or its voyage
    // does not exist.
    public Collection<ReportingUnitEntity> getReportingUnitsByDossierId(int dossierId) {
        List<ReportingUnitEntity> reportingUnits = new ArrayList<>();
        BicsFile file = bicsFileDao.findByPrimaryKey(dossierId);
        CargoVoyage cargoVoyage = file == null ? null : cargoVoyageDao.findVoyageByFile(file);
        if (cargoVoyage != null) {
            reportingUnits.add(cargoVoyage);
            reportingUnits.addAll(personExtensionDao.findExtensionsByVoyage(cargoVoyage));
        }
        return reportingUnits;
    }

    // The file's first reporting unit of the message type, null when it has none.
    public ReportingUnitEntity findReportingUnit(int dossierId, EMessageType messageType) {
        return getReportingUnitsByDossierId(dossierId).stream().filter(unit -> unit.getMessageType() == messageType)
            .findFirst().orElse(null);
    }

    // The messages of the reporting unit, the oldest first.
    public List<MessageSummary> getMessages(int reportingUnitId, EMessageType messageType) {
        List<MessageSummary> messages = messageSummaryDao.findSummaries(reportingUnitId, messageType);
        messages.sort(Comparator.comparing(MessageSummary::getCreatedOn).thenComparing(MessageSummary::getPrimaryKey));
        return messages;
    }

    // The newest message of the reporting unit that was confirmed, by its answer or manually. Its
    // operational status is the one the unit reached with it. Null when there is none.
    public MessageSummary getPreviousMessage(ReportingUnitEntity reportingUnit) {
        return messageSummaryDao.findSummaries(reportingUnit.getPrimaryKey(), reportingUnit.getMessageType()).stream()
            .filter(summary -> summary.getStatus() == EMessageStatus.CONFIRMED
                || summary.getStatus() == EMessageStatus.CONFIRMED_MANUALLY)
            .max(Comparator.comparing(MessageSummary::getCreatedOn))
            .orElse(null);
    }

    // The id of the message that a follow-up message refers to, or null when none was confirmed.
    public String getPreviousMessageId(ReportingUnitEntity reportingUnit) {
        MessageSummary previousMessage = getPreviousMessage(reportingUnit);
        return previousMessage == null ? null : previousMessage.getMessageId();
    }
}
