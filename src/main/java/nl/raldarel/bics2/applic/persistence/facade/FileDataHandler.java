package nl.raldarel.bics2.applic.persistence.facade;

import com.google.common.base.Preconditions;

import nl.raldarel.bics2.applic.common.IDomainEntityResolver;
import nl.raldarel.bics2.common.EAMError;
import nl.raldarel.bics2.common.ValidationException;
import nl.raldarel.bics2.common.access.comm.IEriMessageVerificationService;
import nl.raldarel.bics2.common.access.config.IConfigQueryService;
import nl.raldarel.bics2.common.access.reference.IPersonalQueryService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.compound.CPBicsFile;
import nl.raldarel.bics2.common.entity.compound.CPCargoVoyage;
import nl.raldarel.bics2.common.entity.compound.CompoundHelper;
import nl.raldarel.bics2.common.entity.compound.validator.ICargoVoyageValidator;
import nl.raldarel.bics2.common.entity.file.CargoVoyage;
import nl.raldarel.bics2.common.entity.file.ReportingUnitEntity;
import nl.raldarel.bics2.common.entity.personal.Address;
import nl.raldarel.bics2.common.entity.refdata.Provider;
import nl.raldarel.bics2.common.entity.refdata.ReportingPoint;
import nl.raldarel.bics2.common.entity.voyage.EOperationalStatus;
import nl.raldarel.bics2.common.web.IUserCredentials;
import nl.raldarel.bics2.common.web.authorization.AuthorizationThreadLocal;
import nl.technolution.hibernate.DataSession;
import nl.technolution.hibernate.IDataTx;
import nl.technolution.hibernate.SessionContext;

/**
 * Base implementation for persisting voyage data.
 * 
 */
public final class FileDataHandler {

    private final CompoundEntityHandler compoundEntityHandler;
    private final IEriMessageVerificationService eriMessageVerificationService;
    private final IDomainEntityResolver domainEntityResolver;
    private final SessionContext context;
    private final IConfigQueryService configQueryService;
    private final IPersonalQueryService personalQueryService;

    /**
     * Create new data handler
     * 
     * @param context
     *            The context
     * @param dataTx
     *            The transaction
     * @param eriMessageVerificationService
     *            Service for local message verification (to perform lock checks within the normal data session)
     * @param configQueryService
     *            The configuration query service
     * @param domainEntityResolver
     *            The domain resolver
     * @param personalQueryService
     *            For getting user info.
     */
    public FileDataHandler(SessionContext context,
            IDataTx dataTx,
            IEriMessageVerificationService eriMessageVerificationService,
            IConfigQueryService configQueryService,
            IDomainEntityResolver domainEntityResolver,
            IPersonalQueryService personalQueryService) {
        this.eriMessageVerificationService = eriMessageVerificationService;
        this.domainEntityResolver = domainEntityResolver;
        this.configQueryService = configQueryService;
        // Writes go through the caller's transaction. verifyChanges reads the stored file with its
        // own handler in a nested session instead.
        this.compoundEntityHandler = new CompoundEntityHandler(dataTx, domainEntityResolver, configQueryService);
        this.context = context;
        this.personalQueryService = personalQueryService;
    }

    /**
     * Creates new file in the read-write data session.
     * 
     * @param file
     *            The compound BICS File entity with the header voyage
     * @param language
     *            The reference language of the file
     */
    public void createFile(CPBicsFile file, ELanguage language) {
        CPCargoVoyage cpCargoVoyage = file.getCPCargoVoyage();

        // A new file can only be created with a header voyage in a planned state
        EOperationalStatus operationalStatus = cpCargoVoyage.getOperationalStatus();
        // Rejects a null or non-planned header voyage with IllegalArgumentException before any
        // field of the file is touched.
        Preconditions.checkArgument(operationalStatus != null && operationalStatus.isPlanned());

        IUserCredentials userCredentials = AuthorizationThreadLocal.get();
        // Reference language and user are only set when credentials are bound to the current
        // thread. Otherwise the file is saved with the values it already carries.
        if (userCredentials != null) {
            file.entity().setReferenceLanguage(language);
            file.entity().setUser(userCredentials.getLoginName());
        }

        compoundEntityHandler.saveUpdateBicsFile(file);
    }

    /**
     * Updates the {@link BicsFile} and its entities inside the read-write transaction.<br>
     * <br>
     * Before updating the modified voyage and its reporting units of a file that is not archived, field locks and updates
     * are checked. - If the checks succeeded, determine which of the reporting units need an update, based on whether the
     * values of this reporting unit would cause a different INOT or PAXLST message to be sent, compared to message that was
     * most recently sent.
     * 
     * @param modifiedFile
     *            The complete set of entities to store
     * @throws ValidationException
     *             If the field lock checks fails
     */
    public void updateFile(CPBicsFile modifiedFile) throws ValidationException {
        CPCargoVoyage cpCargoVoyage = modifiedFile.getCPCargoVoyage();

        // Archived files are stored without lock checks
        if (!cpCargoVoyage.getOperationalStatus().isArchived()) {
            verifyChanges(modifiedFile, cpCargoVoyage);
        }
        compoundEntityHandler.saveUpdateBicsFile(modifiedFile);
    }

    /**
     * Update the data of a BICS file after performing lock checks.
     * 
     * @param modifiedFile
     *            The complete set of entities to store
     * @throws ValidationException
     *             If the file is not modifiable, or locked fields have been altered
     */
    public void updateBasicFile(CPBicsFile modifiedFile) throws ValidationException {
        CPCargoVoyage cpCargoVoyage = modifiedFile.getCPCargoVoyage();

        // Verification runs whatever the operational status is, so there is no shortcut for
        // archived files as in updateFile.
        verifyChanges(modifiedFile, cpCargoVoyage);
        compoundEntityHandler.saveUpdateBicsFile(modifiedFile);
    }

    /**
     * Verifies whether the CPcargoVoyage can be stored.
     * 
     * @param file
     *            the file to verify
     * @param updatedVoyage
     *            The cargo voyage to check
     * @throws ValidationException
     *             If the verification fails
     */
    private void verifyChanges(CPBicsFile file, CPCargoVoyage updatedVoyage) throws ValidationException {
        CargoVoyage cargoVoyage = updatedVoyage.entity();

        // A voyage that is no longer modifiable must remain unchanged
        if (!updatedVoyage.isModifiable()) {
            // Thrown before the stored file is read, so an unmodifiable voyage is rejected even
            // when no earlier version exists.
            throw new ValidationException(EAMError.VOYAGE_NOT_EDITABLE, cargoVoyage.getNumber());
        }

        // Find the previously stored file
        CPBicsFile origFile = DataSession.callInNestedSession(context, dataTx -> {
            CompoundEntityHandler handler = new CompoundEntityHandler(dataTx, domainEntityResolver, configQueryService);
            return handler.findBicsFileNoRefresh(cargoVoyage.getDossierId());
        });

        // If file doesn't exist yet, no lock verification is needed
        if (origFile == null) {
            // A file not stored before is not checked for locks, and no reporting unit gets its
            // needs-update flag set here.
            return;
        }

        // Initialize the validator and and verify that none of the locked fields have been altered
        ICargoVoyageValidator validator = CompoundHelper.createCargoVoyageValidator(updatedVoyage);
        // The stored voyage is matched by primary key. This throws ValidationException if a locked
        // field differs, so the needs-update check only runs after the lock check passes.
        validator.validateLockedFields(origFile.getCargoVoyage(cargoVoyage.getPrimaryKey()));

        verifyNeedsUpdate(file, origFile);
    }

    /**
     * For each originalReportingUnit in the voyage, checks if the field values are still the same as before, and this update
     * doesn't require a new message sent to third party applications.
     * 
     * @param modifiedFile
     *            The updated voyage
     * @param origFile
     *            The original voyage
     */
    private void verifyNeedsUpdate(CPBicsFile modifiedFile, CPBicsFile origFile) {
        // Each reporting unit is judged on its own. This code can set the needs-update flag but
        // never clears it.
        for (ReportingUnitEntity modifiedEntity : modifiedFile.getReportingUnits()) {
            verifyNeedsUpdate(modifiedFile, origFile, modifiedEntity);
        }
    }

    /**
     * If the provided {@link ReportingUnitEntity} has its first reporting point set, determines whether or not a new message
     * needs to be sent to the provider of this reporting point. This is determined by building the expected file based on the
     * reporting unit, and verifying whether this file differs from the older version of the file that the previous message was
     * based on.
     * 
     * @param modifiedFile
     *            The most recent version of the file.
     * @param origFile
     *            An older version of the same file (version prior to the last-sent message)
     * @param modifiedEntity
     *            Reporting unit from the modifiedFile, that may need a new message
     */
    private void verifyNeedsUpdate(CPBicsFile modifiedFile, CPBicsFile origFile, ReportingUnitEntity modifiedEntity) {

        // Every reporting unit must carry a non-null operational status value.
        EOperationalStatus operationalStatus = modifiedEntity.getOperationalStatus().getValue();
        ReportingPoint reportingPoint = modifiedEntity.getFirstReportingPoint();

        // Archived units and units without a first reporting point keep their current needs-update
        // flag.
        if (operationalStatus.isArchived() || reportingPoint == null) {
            return;
        } else if (!modifiedEntity.isPersisted() || operationalStatus.isPlanned()) {
            // If an message hasn't been sent yet, after changes are done to it, always produce a new message.
            modifiedEntity.setNeedsUpdate(true);
            return;
        }

        // Get the provider belonging to the reporting point
        String providerId = reportingPoint.getProviderId();
        Provider provider = domainEntityResolver.findReferenceEntityByDomainKey(Provider.class, providerId);

        // Without provider, we can't compare INOT messages
        if (provider == null) {
            // A missing provider leaves the flag as it was, and does not force an update.
            return;
        }

        // Should this entity needs an update?
        boolean messageUpdated = !wouldProduceIdenticalMessage(modifiedFile, origFile, modifiedEntity, provider);
        // The OR keeps an update that was already requested, even if the new message would be
        // identical.
        modifiedEntity.setNeedsUpdate(modifiedEntity.needsUpdate() || messageUpdated);
    }

    /**
     * Check if the new entity is different from its previously stored version.
     * 
     * @param modifiedFile
     *            The most recent version of the file, containing the {@link ReportingUnitEntity} that is to-be updated.
     * @param origFile
     *            An older version of the same file
     * @param modifiedEntity
     *            The possibly updated ReportingUnit
     * @param provider
     *            The provider belonging to the first reporting point
     * @return true, if the ReportingUnit would produce a message identical to the one of its previous version
     */
    private boolean wouldProduceIdenticalMessage(CPBicsFile modifiedFile,
            CPBicsFile origFile,
            ReportingUnitEntity modifiedEntity,
            Provider provider) {
        // Only persisted, non-planned units get here, so the key identifies the same unit in both
        // versions of the file.
        int primaryKey = modifiedEntity.getPrimaryKey();
        Address senderAddress = personalQueryService.getSenderAddress();

        // Only ERINOT and PAXLST are compared. Any other message type aborts the update with
        // IllegalArgumentException.
        switch (modifiedEntity.getMessageType()) {
        case ERINOT: {
            CPCargoVoyage origCargoVoyage = origFile.getCargoVoyage(primaryKey);
            CPCargoVoyage modifiedCargoVoyage = modifiedFile.getCargoVoyage(primaryKey);
            return eriMessageVerificationService.wouldProduceIdenticalErinot(origCargoVoyage, modifiedCargoVoyage, provider,
                    senderAddress);
        }
        case PAXLST: {
            return eriMessageVerificationService.wouldProduceIdenticalPaxlst(origFile.getPersonExtension(primaryKey),
                    modifiedFile.getPersonExtension(primaryKey), provider);
        }
        default:
            throw new IllegalArgumentException("Unhandled message type: " + modifiedEntity.getMessageType());
        }
    }
}
