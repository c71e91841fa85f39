/*
 * Bridges the SPA API models and the local and global configuration held by the config data
 * service. Recipients are read from LocalRecipientsConfig for the ERINOT and PAXLST message types
 * and converted to API recipients with their conditions. Writes go the other way: each condition's
 * ISRS part and location type is validated before the config is saved. Changes to recipients and
 * to the home account first assert the current user's role. Notifications come from the
 * notification service, and each one is flagged with whether the given user has dismissed it.
 */
package nl.raldarel.bics2.applic.spa.config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nl.raldarel.bics2.api.model.AdditionalRecipient;
import nl.raldarel.bics2.api.model.ELocationType;
import nl.raldarel.bics2.api.model.EMessageType;
import nl.raldarel.bics2.api.model.HomeAccount;
import nl.raldarel.bics2.api.model.Notification;
import nl.raldarel.bics2.api.model.RecipientCondition;
import nl.raldarel.bics2.applic.spa.authorization.ISpaAuthorizationController;
import nl.raldarel.bics2.applic.spa.config.local.SpaNonTechnicalLocalConfig;
import nl.raldarel.bics2.applic.spa.rest.convert.HomeAccountMapper;
import nl.raldarel.bics2.applic.spa.rest.convert.SenderInfo;
import nl.raldarel.bics2.common.access.comm.GlobalMessageConfig;
import nl.raldarel.bics2.common.access.comm.HomeAccountConfig;
import nl.raldarel.bics2.common.access.comm.LocalRecipientCondition;
import nl.raldarel.bics2.common.access.comm.LocalRecipientsConfig;
import nl.raldarel.bics2.common.access.comm.LocalRecipientsConfigEntry;
import nl.raldarel.bics2.common.access.config.IConfigDataService;
import nl.raldarel.bics2.common.access.config.INotificationService;
import nl.raldarel.bics2.common.entity.ELanguage;
import nl.raldarel.bics2.common.entity.config.EAuthorization;
import nl.raldarel.bics2.common.util.Strings;
import nl.technolution.core.Log;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public final class SpaConfigController implements ISpaConfigController {

	private static final Logger LOG = Log.getLogger();

	private final IConfigDataService configDataService;
	private final INotificationService notificationService;

	/**
	 * Created here rather than injected, and used only to build the email account defaults.
	 */
	private final LocalConfigToSpa localConfigToSpa;
	private final ISpaAuthorizationController authorizationController;

	public SpaConfigController(IConfigDataService configDataService, INotificationService notificationService,
			ISpaAuthorizationController authorizationController) {
		this.configDataService = configDataService;
		this.notificationService = notificationService;
		this.localConfigToSpa = new LocalConfigToSpa();
		this.authorizationController = authorizationController;
	}

	@Override
	public List<AdditionalRecipient> getRecipients() {
		// Only the ERINOT and PAXLST recipients are read, ERINOT first, so recipients of other
		// message types are not returned.
		LocalRecipientsConfig recipientsConfig = this.configDataService.getLocalConfig(LocalRecipientsConfig.class);
		List<AdditionalRecipient> additionalRecipients = new ArrayList<>();
		additionalRecipients.addAll(toAdditionalRecipient(recipientsConfig, EMessageType.ERINOT));
		additionalRecipients.addAll(toAdditionalRecipient(recipientsConfig, EMessageType.PAXLST));
		return additionalRecipients;
	}

	private static List<AdditionalRecipient> toAdditionalRecipient(LocalRecipientsConfig recipientsConfig, EMessageType messageType) {
		List<AdditionalRecipient> additionalRecipients = new ArrayList<>();
		// The API enum is mapped to the entity enum by valueOf on its value, which throws
		// IllegalArgumentException when no entity constant has that name.
		List<LocalRecipientsConfigEntry> addresses = recipientsConfig.findRecipients(toEMessageTypeEntity(messageType));
		for (LocalRecipientsConfigEntry address : addresses) {
			AdditionalRecipient additionalRecipient = new AdditionalRecipient().address(address.getEmailAddress()).type(
					messageType);
			additionalRecipient.setConditionDescription(address.getConditionDescription());
			additionalRecipient.setConditions(address.getConditions().stream().map(SpaConfigController::toRecipientCondition)
					.collect(Collectors.toList()));
			additionalRecipients.add(additionalRecipient);
		}
		return additionalRecipients;
	}

	private static RecipientCondition toRecipientCondition(LocalRecipientCondition condition) {
		return new RecipientCondition().locationType(fromELocationType(condition.getLocationType()))
				.isrsPart(condition.getIsrsPart());
	}

	private static ELocationType fromELocationType(nl.raldarel.bics2.common.access.comm.ELocationType locationType) {
		// This mapping, and the reverse one below, depends on both location type enums using the
		// same names.
		return ELocationType.fromValue(locationType.toString());
	}

	private static nl.raldarel.bics2.common.entity.message.EMessageType toEMessageTypeEntity(EMessageType messageType) {
		return nl.raldarel.bics2.common.entity.message.EMessageType.valueOf(messageType.getValue());
	}

	private static nl.raldarel.bics2.common.access.comm.ELocationType toELocationType(ELocationType locationType) {
		return nl.raldarel.bics2.common.access.comm.ELocationType.valueOf(locationType.toString());
	}

	private static List<LocalRecipientsConfigEntry> getAddresses(List<AdditionalRecipient> additionalRecipients,
			EMessageType messageType) {
		List<LocalRecipientsConfigEntry> addresses = new ArrayList<>();
		for (AdditionalRecipient additionalRecipient : additionalRecipients) {
			// Only recipients of the requested type are kept, so a single call splits the mixed
			// input list by message type.
			if (additionalRecipient.getType() == messageType) {
				LocalRecipientsConfigEntry entry = new LocalRecipientsConfigEntry();
				entry.setEmailAddress(additionalRecipient.getAddress());
				entry.setConditionDescription(additionalRecipient.getConditionDescription());
				entry.setConditions(additionalRecipient.getConditions().stream()
						.map(c -> createLocalRecipientCondition(toELocationType(c.getLocationType()), c.getIsrsPart()))
						.collect(Collectors.toList()));
				addresses.add(entry);
			}
		}
		return addresses;
	}

	@Override
	public void setRecipients(List<AdditionalRecipient> recipients) {
		// The role is asserted before the stored config is loaded or changed.
		this.authorizationController.assertUserHasRole(EAuthorization.AR_MAINTAIN_SYSTEM_SETTINGS);
		LocalRecipientsConfig recipientsConfig = this.configDataService.getLocalConfig(LocalRecipientsConfig.class);
		// Each message type receives only the entries of that type from the input. An invalid ISRS
		// part or location type throws while the lists are built, before saveLocalConfig is
		// reached.
		recipientsConfig.setRecipients(nl.raldarel.bics2.common.entity.message.EMessageType.ERINOT,
				getAddresses(recipients, EMessageType.ERINOT));
		recipientsConfig.setRecipients(nl.raldarel.bics2.common.entity.message.EMessageType.PAXLST,
				getAddresses(recipients, EMessageType.PAXLST));
		this.configDataService.saveLocalConfig(recipientsConfig);
	}

	@Override
	public SpaNonTechnicalLocalConfig getNonTechnicalLocalConfig() {
		SpaNonTechnicalLocalConfig spaConfig = new SpaNonTechnicalLocalConfig();
		spaConfig.setEmailAccountDefaults(this.localConfigToSpa.fromGlobalmessageConfig(this.configDataService
				.getGlobalConfig(GlobalMessageConfig.class)));
		return spaConfig;
	}

	@Override
	public void setHomeAccountConfig(HomeAccount config) {
		this.authorizationController.assertUserHasRole(EAuthorization.AR_MAINTAIN_SYSTEM_SETTINGS);
		// The default sender info is derived from the reporting id of the webservice account.
		SenderInfo defaultSenderInfo = this.createDefaultSenderInfo(config.getWebserviceAccount().getReportingId());
		this.configDataService.saveLocalConfig(HomeAccountMapper.fromSpa(config, defaultSenderInfo));
	}

	@Override
	public void createDemoWebserviceHomeAccount() {
		// Both roles are asserted, so the demo account needs reference data rights as well as
		// system settings rights.
		this.authorizationController.assertUserHasRole(EAuthorization.AR_MAINTAIN_LOCAL_REFERENCE_DATA);
		this.authorizationController.assertUserHasRole(EAuthorization.AR_MAINTAIN_SYSTEM_SETTINGS);
		this.configDataService.saveLocalConfig(HomeAccountMapper.createDemoHomeAccount());
	}

	@Override
	public HomeAccountConfig getHomeAccountConfig() {
		return this.configDataService.getLocalConfig(HomeAccountConfig.class);
	}

	@Override
	public GlobalMessageConfig getGlobalMessageConfig() {
		return this.configDataService.getGlobalConfig(GlobalMessageConfig.class);
	}

	@Override
	public SenderInfo createDefaultSenderInfo(Integer reportingId) {
		GlobalMessageConfig config = getGlobalMessageConfig();
		// The default SOAP email comes from the global message config, and the reporting id text
		// fills both remaining fields. For example, id 42 gives "42" twice.
		return new SenderInfo(config.getDefaultSoapEmail(), reportingId.toString(), reportingId.toString());
	}

	@Override
	public List<Notification> getNotificationsForUser(String userName, ELanguage language) {
		// The dismissed state is asked of the service separately for each valid notification in
		// the given language.
		return this.notificationService.getValidNotifications(language).stream()
				.map(notification -> toSpaNotification(notification, this.notificationService.isDismissed(notification, userName)))
				.collect(Collectors.toList());
	}

	@Override
	public void dismissNotifications(List<Notification> notificationsToDismiss, String userName) {
		for (Notification notification : notificationsToDismiss) {
			LOG.info("Dismissing notification {}", notification.getMessage());
			// Dismissal goes by id; the message is only logged.
			this.notificationService.dismissNotification(notification.getId(), userName);
		}
	}

	private static Notification toSpaNotification(nl.raldarel.bics2.common.entity.config.Notification notification, boolean isDismissed) {
		Notification spaNotification = new Notification();
		spaNotification.setId(notification.getPrimaryKey());
		spaNotification.setMessage(notification.getMessage());
		spaNotification.setLink(notification.getLink());
		spaNotification.setDismissable(notification.isDismissable());
		// The update time is sent as milliseconds.
		spaNotification.setUpdateTime(notification.getUpdateTime().getMillis());
		spaNotification.setIsDismissed(isDismissed);
		return spaNotification;
	}

	private static LocalRecipientCondition createLocalRecipientCondition(nl.raldarel.bics2.common.access.comm.ELocationType locationType,
			String isrsPart) {

		// A string of only whitespace is rejected as well as null or empty.
		if (Strings.isNullOrBlank(isrsPart)) {
			throw new IllegalArgumentException("null argument for isrsPart for condition is not allowed");
		}

		// The length is checked first, so the substrings in the character check stay within bounds
		if (!validateLengthIsrsPart(isrsPart) || !validateCharactersIsrsPart(isrsPart)) {
			throw new IllegalArgumentException("The given IsrsPart is invalid: " + isrsPart);
		}

		if (locationType == null) {
			throw new IllegalArgumentException("null argument for locationType for condition is not allowed");
		}

		LocalRecipientCondition condition = new LocalRecipientCondition();
		condition.setLocationType(locationType);
		condition.setIsrsPart(isrsPart);
		return condition;
	}

	// Checks that the length ends on one of the ISRS part boundaries.
	private static boolean validateLengthIsrsPart(String isrsPart) {
		// Allowed lengths are 2, 5, 10, 15 and 20. For example, "ABCDE" with length 5 passes and
		// "ABCD" with length 4 fails.
		return isrsPart.length() == 2 || isrsPart.length() == 5 || isrsPart.length() == 10 || isrsPart.length() == 15
				|| isrsPart.length() == 20;

	}

	// Checks the characters of each ISRS part.
	private static boolean validateCharactersIsrsPart(String isrsPart) {
		// The whole string must be letters and digits before the position checks run.
		if (!StringUtils.isAlphanumeric(isrsPart)) {
			return false;
		}

		// The first two characters must be letters. Characters six to fifteen only need to be
		// alphanumeric, so "ABCDE12345" passes.
		if (!StringUtils.isAlpha(isrsPart.substring(0, 2))) {
			return false;
		}

		// Given the checked lengths, any length above 2 is at least 5, so this substring stays in
		// bounds. "AB1DE" fails here because "1DE" is not all letters.
		if (isrsPart.length() > 2 && !StringUtils.isAlpha(isrsPart.substring(2, 5))) {
			return false;
		}

		// The last five characters must be digits, which applies only at the full length of 20.
		if (isrsPart.length() > 15 && !StringUtils.isNumeric(isrsPart.substring(15, 20))) {
			return false;
		}

		return true;
	}

}
