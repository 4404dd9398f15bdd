package com.melbevik.cad.eem.client.i18n;

/**
 * <p> Title: IEEMAppStrings.java
 * <p> Description: String keys for the EEM resources
 */
public interface IEEMAppStrings {

    /** Location of AEM UI Client strings bundle */
    static final String EEMAPP_BUNDLE = "com.melbevik.cad.eem.client.resources.strings.AemClientStrings";

    // Button labels
    /** Send button label in the active email toolbar */
    static final String SEND_BUTTON = "Send";
    /** Transfer button label in the active email toolbar */
    static final String TRANSFER_BUTTON = "Transfer";
    /** Save button label in the active email toolbar */
    static final String SAVE_BUTTON = "Save";
    /** Re-queue button label in the active email toolbar */
    static final String REQUEUE_BUTTON = "Re-queue";
    /** Delete button label in the active email toolbar */
    static final String DELETE_BUTTON = "Delete";
    /** Subject label in the active email pane */
    static final String SUBJECT = "Subject";
    /** Date label in the active email pane */
    static final String DATE = "Date";
    /** Received label in the active email pane */
    static final String RECEIVED = "Received";
    /** Sent label in the active email pane */
    static final String SENT = "Sent";
    /** From label in the active email pane */
    static final String FROM = "From";
    /** Reply-To label in the active email pane */
    static final String REPLYTO = "ReplyTo";
    /** To label in the active email pane */
    static final String TO = "To";
    /** CC label in the active email pane */
    static final String CC = "CC";
    /** BCC label in the active email pane */
    static final String BCC = "BCC";
    /** Response label in the active email pane */
    static final String RESPONSE = "Response";
    /** Autosaved label in the active email pane */
    static final String AUTOSAVED_LABEL = "Autosaved";
    /** Insert label in the active email pane */
    static final String INSERT_TEMPLATE_BUTTON = "Insert_Template";
    /** Check spelling button label in the active email pane */
    static final String CHECK_SPELLING_BUTTON = "Check_Spelling";
    /** Template label in the active email pane */
    static final String TEMPLATE = "Template";
    /** Templates label in the active email pane */
    static final String TEMPLATES = "Templates";
    /** Attachment label in the active email pane */
    static final String ATTACHMENT = "Attachment";
    /** Attachments label in the active email pane */
    static final String ATTACHMENTS = "Attachments";
    /** Loading Attachments label in the active email pane */
    static final String LOADING_ATTACHMENTS = "LoadingAttachments";
    /** Loading label in the active email pane */
    static final String LOADING = "Loading";
    /** Attach File label in the active email pane */
    static final String ATTACH_FILE_BUTTON = "AttachFile";
    /** OK button label in the transfer agent dialog */
    static final String OK_BUTTON = "Ok";
    /** CANCEL button label in the transfer agent dialog */
    static final String CANCEL_BUTTON = "Cancel";
    /** Transfer to label in the transfer dialog */
    static final String TRANSFER_TO_LABEL = "TransferTo";
    /** Open button label in the download attachments dialog in the active email pane */
    static final String OPEN_BUTTON = "Open";
    /** Response header text in the drop-down selections in the active email pane */
    static final String RESPONSE_HEADER = "ResponseHeader";
    /** Text of the save image as context item */
    static final String SAVE_IMAGE_AS = "SaveImageAsContextItem";
    /** Text of the copy link location context item */
    static final String COPY_LINK_LOCATION = "CopyLinkLocationContextItem";
    /** Warning message displayed to the user when they attempt to lose changes in the active email editor */
    static final String LOST_CHANGES = "LostChangesWarning";
    /** Title for the file dialog */
    static final String FILE_DIALOG_TITLE = "FileDialogTitle";
    /** Text for download a prompt on the file dialog */
    static final String FILE_DIALOG_PROMPT = "FileDialogPrompt";
    /** Text for remove button on the attachments dialog */
    static final String REMOVE_BUTTON = "Remove";
    /** A prompt for the save a file dlg */
    static final String SAVE_FILE_PROMPT = "SaveFilePrompt";
    /** text used in the drop-down selections in the active email pane */
    static final String FORWARD_HEADER = "ForwardHeader";
    /** text for handled by field detail on the active email pane */
    static final String HANDLED_BY = "HandledBy";
    /** text for handled on field detail on the active email pane */
    static final String HANDLED_ON = "HandledOn";
    /** text for print on the menu etc..*/
    static final String PRINT = "Print";

    // Error strings
    /** Title of error dialog */
    static final String ERROR = "Error";
    /** Error message when connection to mail server is closed */
    static final String ERROR_CONNECTION_WITH_MAIL_SERVER_CLOSED = "Error1";
    /** Error message when user needs to try again */
    static final String ERROR_TRY_AGAIN = "Error2";
    /** Sending error */
    static final String ERROR_SENDING = "Error3";
    /** Forwarding error */
    static final String ERROR_FORWARDING = "ErrorForwarding";
    /** Transferring error */
    static final String ERROR_TRANSFERRING = "Error4";
    /** Requeueing error */
    static final String ERROR_REQUEING = "Error5";
    /** Deleting error */
    static final String ERROR_DELETING = "Error7";
    /** An error has occurred when trying to handle an email */
    static final String ERROR_HAS_OCCURRED = "Error8";
    /** Email size exceeds max attachment size error */
    static final String ERROR_ATTACHMENT_SIZE = "Error9";
    /** Error when re-queueing on logout */
    static final String ERROR_REQUEING_ON_LOGOUT = "Error10";
    /** Error that IMAP settings are incorrect */
    static final String ERROR_IMAP_SETTINGS = "Error11";
    /** Saving error */
    static final String ERROR_SAVING = "SaveError";
    /** Unable to load templates error */
    static final String ERROR_TEMPLATE = "TemplateError";
    /** Error that can occur when copy paste in the rich text editor */
    static final String ERROR_PASTE = "ErrorPasting";
    /** Error that the attachments size is too large and will be refused */
    static final String LARGE_MAIL_WARNING = "LargeEmailWarning";
    /** Error parsing language file */
    static final String ERROR_PARSE_LANGUAGE = "LanguageParseError";
    /** Error Rich Text */
    static final String ERROR_ENRICHED_TEXT = "EnrichedTextError";

    // Status messages
    /** Downloading status message */
    static final String STATUS_DOWNLOADING = "Message0";
    /** Sending status message */
    static final String STATUS_SENDING = "Message1";
    /** Transferring status message */
    static final String STATUS_TRANSFERRING = "Message2";
    /** Saving status message */
    static final String STATUS_SAVING = "Message3";
    /** Re-queueing status message */
    static final String STATUS_REQUEUING = "Message4";
    /** Deleting status message */
    static final String STATUS_DELETING = "Message5";
    /** Status message to prompt the user to choose a new email from the inbox */
    static final String STATUS_SELECT_EMAIL = "SelectEmail";
    /** Status message to prompt the user of connecting to the desktop */
    static final String STATUS_CONNECTING = "ConnectingToDesktop";

    /** Delete confirmation message */
    static final String DELETE_CONFIRMATION = "DeleteConfirmation";
    /** Reassign confirmation message */
    static final String REASSIGN_CONFIRMATION = "ReassignConfirmation";

    // File Size format labels:
    /** File Size Format */
    static final String FILESIZE_FORMAT = "FileSizeFormat";
    /** Byte label */
    static final String BYTE_LABEL = "ByteLabel";
    /** Kilo byte label */
    static final String KILOBYTE_LABEL = "KiloByteLabel";
    /** Mega byte label */
    static final String MEGABYTE_LABEL = "MegaByteLabel";
    /** Giga byte label */
    static final String GIGABYTE_LABEL = "GigaByteLabel";
    /** Tera byte label */
    static final String TERABYTE_LABEL = "TeraByteLabel";

    // Font families
    /** Font used for the header area */
    static final String HEADER_FONT = "HeaderFont";
    /** Font used in the buttons */
    static final String BUTTON_FONT = "ButtonFont";
    /** Font used for the date */
    static final String DATE_FONT = "DateFont";
    /** Font used inside the labels */
    static final String LABEL_FONT = "LabelFont";
    /** Font used inside the editors */
    static final String EDITOR_FONT = "EditorFont";
    /** Font used inside bolded labels */
    static final String BOLD_LABEL_FONT = "BoldLabelFont";

    // Tooltips
    /** Send tooltip */
    static final String SEND_TOOLTIP = "SendTooltip";
    /** Transfer tooltip */
    static final String TRANSFER_TOOLTIP = "TransferTooltip";
    /** Requeue tooltip */
    static final String REQUEUE_TOOLTIP = "RequeueTooltip";
    /** Save tooltip */
    static final String SAVE_TOOLTIP = "SaveTooltip";
    /** Delete tooltip */
    static final String DELETE_TOOLTIP = "DeleteTooltip";
    /** Insert tooltip */
    static final String INSERT_TOOLTIP = "InsertTooltip";
    /** Spell tooltip */
    static final String SPELLING_TOOLTIP = "SpellingTooltip";
    /** Attach tooltip */
    static final String ATTACH_TOOLTIP = "AttachTooltip";
    /** Popup tooltip */
    static final String POPUP_TOOLTIP = "PopupTooltip";

    // Language ids
    /** Brazilian Portuguese Language id */
    static final String BRAZILIAN_PORTUGUESE = "Brazilian Portuguese";
    /** Danish Language id */
    static final String DANISH = "Danish";
    /** Dutch Language id */
    static final String DUTCH = "Dutch";
    /** English Language id */
    static final String ENGLISH = "English";
    /** French Language id */
    static final String FRENCH = "French";
    /** German Language id */
    static final String GERMAN = "German";
    /** Italian Language id */
    static final String ITALIAN = "Italian";
    /** Norwegian Language id */
    static final String NORWEGIAN = "Norwegian";
    /** Spanish Language id */
    static final String SPANISH = "Spanish";
    /** Russian Language id */
    static final String RUSSIAN = "Russian";
    
    // List of languages supported by spell checker.
    /** Array of spell check language id */
    static final String SPELL_CHECK_SUPPORTED_LANGUAGES[] = new String[] { BRAZILIAN_PORTUGUESE, DANISH, DUTCH, ENGLISH, FRENCH, GERMAN, ITALIAN, NORWEGIAN, SPANISH, RUSSIAN };

}
