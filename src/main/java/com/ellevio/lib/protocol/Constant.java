/*
 * Defines the byte codes of a reader protocol: command bytes, parameter identifiers, action codes,
 * event codes and debug codes, plus arrays that group some of each. Request commands are lowercase
 * letters, and each reply uses the same letter in uppercase, with 'e' for events and 'E' for error
 * acks. IProtocol.post and send take command and action as separate bytes, so action codes form
 * their own namespace and can reuse a command letter, as 'r' and 'w' do. Every byte value here
 * lies in 0x00..0x7F, so each (byte) cast keeps the value unchanged.
 */
package com.ellevio.lib.protocol;

/**
 * Holds only static final fields. final fixes only the array references, so writing into an
 * element would change that table for every user of this class.
 */
public class Constant {

    //!< Command
    public static final byte CMD_SET_DEVICE                 = (byte)'h';

    public static final byte CMD_SET_PARAM                  = (byte)'w';
    public static final byte CMD_GET_PARAM                  = (byte)'r';

    public static final byte CMD_ACTION                     = (byte)'a';

    public static final byte CMD_DEBUG                      = (byte)'d';

    /**
     * CMD_EVENT has no matching request constant; it sits in RES_CMD next to the ack bytes.
     */
    public static final byte CMD_EVENT                      = (byte)'e';
    /**
     * 'E' is the error ack rather than the uppercase form of CMD_EVENT, so 'e' has no ack of its
     * own.
     */
    public static final byte CMD_ERROR_ACK                  = (byte)'E';
    /**
     * CMD_SET_DEVICE_ACK follows the uppercase pattern but is the one ack left out of RES_CMD.
     */
    public static final byte CMD_SET_DEVICE_ACK             = (byte)'H';
    public static final byte CMD_SET_PARAM_ACK              = (byte)'W';
    public static final byte CMD_GET_PARAM_ACK              = (byte)'R';
    public static final byte CMD_ACTION_ACK                 = (byte)'A';
    public static final byte CMD_DEBUG_ACK                  = (byte)'D';

    /**
     * Six reply-side bytes: the event byte, four acks and the error ack; 'H' is not among them.
     */
    public static final byte[] RES_CMD = {
            CMD_EVENT,
            CMD_SET_PARAM_ACK,
            CMD_GET_PARAM_ACK,
            CMD_ACTION_ACK,
            CMD_DEBUG_ACK,
            CMD_ERROR_ACK
    };

    //!< Parameter ( set, get )
    public static final byte PARAM_IDLE_TIME                = (byte)0x30;
    public static final byte PARAM_INVENTORY_TIME           = (byte)0x32;
    public static final byte PARAM_ACT_READ_LEN             = (byte)0x33; // Action Read Length

    public static final byte PARAM_CURRENT_LINK_PROFILE     = (byte)0x34;
    public static final byte PARAM_DEFAULT_LINK_PROFILE     = (byte)0x35;

    public static final byte PARAM_AUTO_OFF_TIME            = (byte)0x74;
    public static final byte PARAM_SAME_TAG_REPORT_TIME     = (byte)0x31;

    // RFID
    public static final byte PARAM_REGION                   = (byte)0x67;
    public static final byte PARAM_INVENTORY_SESSION        = (byte)0x73;
    public static final byte PARAM_SESSION_FLAG             = (byte)0x66;
    public static final byte PARAM_TIME                     = (byte)0x72;

    public static final byte PARAM_BUZZER                   = (byte)0x62;
    public static final byte PARAM_EPC_MASK                 = (byte)0x64;
    public static final byte PARAM_CONTINUOUS_MODE          = (byte)0x63;
    public static final byte PARAM_REGISTER                 = (byte)0x6A;
    public static final byte PARAM_KEY_ACTION               = (byte)0x6B;
    public static final byte PARAM_LIMIT_TAG_COUNT          = (byte)0x6C;

    public static final byte PARAM_MASK                     = (byte)0x4D;
    public static final byte PARAM_MASK_BANK                = (byte)0x42;
    public static final byte PARAM_MASK_OFFSET              = (byte)0x4F;
    public static final byte PARAM_MASK_USERD               = (byte)0x45;
    public static final byte PARAM_MASK_ACTION              = (byte)0x41;
    /**
     * Shares 0x52 with PARAM_BARCODE_POWER, and both are in PARAMS, so a parameter byte of 0x52
     * alone does not tell the two apart.
     */
    public static final byte PARAM_MASK_TRUNC               = (byte)0x52;
    public static final byte PARAM_MASK_TARGET              = (byte)0x54;

    public static final byte PARAM_EPC_MASK_MODE            = (byte)0x75;
    public static final byte PARAM_EPC_MASK_DATA            = (byte)0x44;

    public static final byte PARAM_REPORT_RSSI              = (byte)0x38;
    public static final byte PARAM_ALGORITHM                = (byte)0x47;
    public static final byte PARAM_MIN_Q                    = (byte)0x4E;
    public static final byte PARAM_MAX_Q                    = (byte)0x58;
    public static final byte PARAM_START_Q                  = (byte)0x51;
    public static final byte PARAM_SELECTION_FLAG           = (byte)0x55;

    public static final byte PARAM_REPORT_MODE              = (byte)0x6D;
    public static final byte PARAM_SERIAL_NUMBER            = (byte)0x53;
    public static final byte PARAM_STORED_TAG_COUNT         = (byte)0x43;
    public static final byte PARAM_AUTO_SAVE_MODE           = (byte)0x4A;
    public static final byte PARAM_STORED_MODE              = (byte)0x49;

    public static final byte PARAM_RFID_VERSION             = (byte)0x56;
    public static final byte PARAM_FIRMWARE_VERSION         = (byte)0x76;
    public static final byte PARAM_BATTERY_REMAINS          = (byte)0x65;

    public static final byte PARAM_POWER_GAIN               = (byte)0x70;
    public static final byte PARAM_POWER_GAIN_RANGE         = (byte)0x61;

    public static final byte PARAM_REMOTE_MODE              = (byte)0x68;
    /**
     * Same value, 0x23, as PARAM_COMM_TYPE.
     */
    public static final byte PARAM_RFID_EPC_DATA_FORMAT     = (byte)0x23;

    public static final byte PARAM_ACCESS_PASSWORD          = (byte)0x77;

    // Barcode
    public static final byte PARAM_BARCODE_PARAM            = (byte)0x48;
    public static final byte PARAM_BARCODE_REVISION         = (byte)0x4B;
    /**
     * Same value as PARAM_MASK_TRUNC.
     */
    public static final byte PARAM_BARCODE_POWER            = (byte)0x52;
    public static final byte PARAM_BARCODE_STATUS           = (byte)0x78;

    public static final byte PARAM_OPERATION_MODE           = (byte)0x6F;
    public static final byte PARAM_OPERATION_TIME           = (byte)0x69;

    public static final byte PARAM_USB_CHARGING_PHONE       = (byte)0x7A;
    public static final byte PARAM_DISPLAY_OFF_TIME         = (byte)0x79;

    /**
     * Equal to PARAM_RFID_EPC_DATA_FORMAT, so PARAMS covers this byte through that entry.
     */
    public static final byte PARAM_COMM_TYPE                = (byte)0x23;

    //!< Dynamic extend parameter
    public static final byte PARAM_EXTEND                   = (byte)0x26;
    public static final byte PARAM_LBT_MASK                 = (byte)0x39;

    //!< LBT Frequency
    public static final byte PARAM_LBT                      = (byte)0x4C;
    public static final byte PARAM_LBT_FREQUENCY            = (byte)0x46;

    //!< Dynamic extend parameters
    public static final  String EXPARAM_NOTIFY_TERM         = "notmode";
    /**
     * These extend parameters are text keys, not byte codes like the PARAM_ values.
     */
    public static final  String EXPARAM_BUTTON_NOTIFY       = "buttonnot";
    public static final  String EXPARAM_ALERT_NOTIFY        = "alertnot";

    /**
     * Holds 49 entries but 48 distinct bytes, because 0x52 appears twice.
     * PARAM_CURRENT_LINK_PROFILE, PARAM_DEFAULT_LINK_PROFILE, PARAM_START_Q, PARAM_AUTO_SAVE_MODE,
     * PARAM_RFID_VERSION, PARAM_USB_CHARGING_PHONE, PARAM_DISPLAY_OFF_TIME and PARAM_EXTEND are
     * not in it.
     */
    public static final byte[] PARAMS = {
            PARAM_BUZZER,
            PARAM_CONTINUOUS_MODE,
            PARAM_LIMIT_TAG_COUNT,
            PARAM_FIRMWARE_VERSION,
            PARAM_POWER_GAIN,
            PARAM_POWER_GAIN_RANGE,
            PARAM_REGION,
            PARAM_OPERATION_TIME,
            PARAM_INVENTORY_TIME,
            PARAM_IDLE_TIME,
            PARAM_SAME_TAG_REPORT_TIME,
            PARAM_AUTO_OFF_TIME,
            PARAM_ACCESS_PASSWORD,
            PARAM_INVENTORY_SESSION,
            PARAM_SESSION_FLAG,
            PARAM_MASK_TARGET,
            PARAM_MASK_ACTION,
            PARAM_MASK_BANK,
            PARAM_MASK_OFFSET,
            PARAM_MASK,
            PARAM_MASK_USERD,
            PARAM_MASK_TRUNC,
            PARAM_SELECTION_FLAG,
            PARAM_KEY_ACTION,
            PARAM_BATTERY_REMAINS,
            PARAM_TIME,
            PARAM_SERIAL_NUMBER,
            PARAM_STORED_MODE,
            PARAM_STORED_TAG_COUNT,
            PARAM_REPORT_MODE,
            PARAM_ALGORITHM,
            PARAM_MIN_Q,
            PARAM_MAX_Q,
            PARAM_REGISTER,
            PARAM_EPC_MASK,
            PARAM_EPC_MASK_DATA,
            PARAM_EPC_MASK_MODE,
            PARAM_LBT,
            PARAM_LBT_FREQUENCY,
            PARAM_LBT_MASK,
            PARAM_REPORT_RSSI,
            PARAM_BARCODE_POWER,
            PARAM_REMOTE_MODE,
            PARAM_RFID_EPC_DATA_FORMAT,
            PARAM_BARCODE_REVISION,
            PARAM_BARCODE_PARAM,
            PARAM_OPERATION_MODE,
            PARAM_BARCODE_STATUS,
            PARAM_ACT_READ_LEN
    };

    //!< Action
    public static final byte ACT_INVENTORY                  = (byte)'f';
    public static final byte ACT_READ_MEMORY                = (byte)'r';
    public static final byte ACT_WRITE_MEMORY               = (byte)'w';
    public static final byte ACT_LOCK                       = (byte)'l';
    public static final byte ACT_KILL                       = (byte)'k';

    public static final byte ACT_SAVE_PARAMETER             = (byte)'S';
    public static final byte ACT_DEFAULT_PARAMETER          = (byte)'a';
    public static final byte ACT_HARD_RESET                 = (byte)'h';
    public static final byte ACT_SOFT_RESET                 = (byte)'b';

    public static final byte ACT_PERMA_LOCK                 = (byte)'p';
    /**
     * Case matters among actions: 'w' is ACT_WRITE_MEMORY and 'W' is ACT_BLOCK_WRITE, so these are
     * distinct codes rather than request/reply pairs.
     */
    public static final byte ACT_BLOCK_WRITE                = (byte)'W';
    public static final byte ACT_BLOCK_ERASE                = (byte)'E';
    public static final byte ACT_STOP_OPERATION             = (byte)'s';

    public static final byte ACT_SAVE_STORED_TAG            = (byte)'T';
    public static final byte ACT_LOAD_STORED_TAG            = (byte)'L';
    public static final byte ACT_REMOVE_ALL_STORED_TAG      = (byte)'D';

    public static final byte ACT_ENTER_BYPASS_MODE          = (byte)'B';
    public static final byte ACT_LEAVE_BYPASS_MODE          = (byte)'C';

    /**
     * ACT_START_DECODE and ACT_DECODE_START are two names for the same byte 'd'.
     */
    public static final byte ACT_START_DECODE               = (byte)'d';
    public static final byte ACT_DECODE_START               = (byte)'d';
    public static final byte ACT_ENTER_BARCODE_BYPADD_MODE  = (byte)'Y';

    /**
     * Every ACT_ constant is listed, 21 entries in all, but 'd' appears twice, so there are 20
     * distinct codes.
     */
    public static final byte[] ACTION = {
            ACT_INVENTORY,
            ACT_READ_MEMORY,
            ACT_WRITE_MEMORY,
            ACT_LOCK,

            ACT_PERMA_LOCK,
            ACT_KILL,
            ACT_BLOCK_WRITE,
            ACT_BLOCK_ERASE,

            ACT_STOP_OPERATION,
            ACT_START_DECODE,
            ACT_LOAD_STORED_TAG,
            ACT_SAVE_STORED_TAG,

            ACT_REMOVE_ALL_STORED_TAG,
            ACT_SOFT_RESET,
            ACT_HARD_RESET,
            ACT_DEFAULT_PARAMETER,

            ACT_SAVE_PARAMETER,
            ACT_ENTER_BYPASS_MODE,
            ACT_ENTER_BARCODE_BYPADD_MODE,
            ACT_LEAVE_BYPASS_MODE,

            ACT_DECODE_START
    };

    //!< Event
    public static final byte EVENT_TAG_VALUE                = (byte)'T';
    public static final byte EVENT_STORED_TAG_VALUE         = (byte)'F';
    public static final byte EVENT_ACCESS_RESULT            = (byte)'A';

    public static final byte EVENT_BARCODE_VALUE            = (byte)'C';
    public static final byte EVENT_REMOTE_KEY               = (byte)'B';
    public static final byte EVENT_NOTIFICATION_STATE       = (byte)'R';
    public static final byte EVENT_POWER_GAIN_CHANGED       = (byte)'p';
    public static final byte EVENT_OPERATON_MODE_CHANGED    = (byte)'o';
    public static final byte EVENT_USB_CHARGER_CHANGED      = (byte)'U';

    /**
     * Only five of the nine EVENT_ codes are listed; notification state, power gain, operation
     * mode and USB charger changes are absent.
     */
    public static final byte[] EVENT = {
            EVENT_TAG_VALUE,
            EVENT_STORED_TAG_VALUE,
            EVENT_ACCESS_RESULT,
            EVENT_REMOTE_KEY,
            EVENT_BARCODE_VALUE
    };

    //!< Debug
    public static final byte DEBUG_MSG                      = (byte)'d';
    public static final byte DEBUG_MODE                     = (byte)'s';
    public static final byte DEBUG_BLE_VER                  = (byte)'g';
    /**
     * This is the digit character '1', not a letter like the other debug codes.
     */
    public static final byte DEBUG_CONFIG                   = (byte)'1';
    public static final byte DEBUG_FACTORY_GET_CRC          = (byte)'F';

    /**
     * Holds three of the five DEBUG_ codes; DEBUG_CONFIG and DEBUG_FACTORY_GET_CRC are not
     * included.
     */
    public static final byte[] DEBUG = {
            DEBUG_MSG,
            DEBUG_MODE,
            DEBUG_BLE_VER
    };

}
