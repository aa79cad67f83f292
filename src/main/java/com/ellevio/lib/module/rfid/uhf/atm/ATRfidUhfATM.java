package com.ellevio.lib.module.rfid.uhf.atm;

import android.util.Pair;

import com.ellevio.lib.device.IReader;
import com.ellevio.lib.diagnostics.ATException;
import com.ellevio.lib.module.rfid.uhf.ATRfidUhf;
import com.ellevio.lib.module.rfid.uhf.module.ATModuleRfidUhf;
import com.ellevio.lib.module.rfid.uhf.module.atm.ATModuleRfidUhfATM;
import com.ellevio.lib.module.rfid.uhf.params.EpcMaskParam;
import com.ellevio.lib.module.rfid.uhf.params.FreqTableList;
import com.ellevio.lib.module.rfid.uhf.params.Lock6bParam;
import com.ellevio.lib.module.rfid.uhf.params.Lock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.Mask6cPattern;
import com.ellevio.lib.module.rfid.uhf.params.PermaLock6cParam;
import com.ellevio.lib.module.rfid.uhf.params.PowerRange;
import com.ellevio.lib.module.rfid.uhf.params.SelectMask6cParam;
import com.ellevio.lib.module.rfid.uhf.types.AlgorithmType;
import com.ellevio.lib.module.rfid.uhf.types.BankType;
import com.ellevio.lib.module.rfid.uhf.types.GlobalBandType;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cAction;
import com.ellevio.lib.module.rfid.uhf.types.Mask6cTarget;
import com.ellevio.lib.module.rfid.uhf.types.SelectFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionFlag;
import com.ellevio.lib.module.rfid.uhf.types.SessionTarget;
import com.ellevio.lib.types.ActionState;
import com.ellevio.lib.types.ActionType;
import com.ellevio.lib.types.ModuleRfidUhfType;
import com.ellevio.lib.types.ResultCode;
import com.ellevio.lib.util.ActionUtil;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

import java.util.ArrayList;

/**
 * Registers itself with the module as its event listener in the constructor, so the module's
 * callbacks arrive in onReadTag, onAccessResult and onPowerGainChanged near the end. mReader,
 * mModule, mListeners, TAG and INFO are used here but not declared here.
 */
public class ATRfidUhfATM extends ATRfidUhf implements ATModuleRfidUhf.IModuleRfidUhfEventListener {

  /**
   * Power range cached by initMoudle or by the first successful getPowerRange. Null means it has
   * not been read yet, and getPowerRange then queries the module.
   */
  private volatile PowerRange mPowerRange;
  /**
   * Module version cached by getVersion. While it is null or empty, each getVersion call asks the
   * module again; once it is filled, the cached string is returned without touching the module.
   */
  private volatile String mVersion;
  /**
   * Band last read from the module by getGlobalBand, and Korea until then. setInventoryTime,
   * setIdleTime and setFreqTable choose their limits from this field. setGlobalBand writes only to
   * the module and leaves this field as it was.
   */
  private volatile GlobalBandType mGlobalBand;
  /**
   * Continuous mode saved by setAction just before it disables continuous mode on the module.
   * checkError writes this value back, so setAction must read it before the disable step.
   */
  private volatile boolean mIsContinuousMode;

  /**
   * Last known on time, read by getInventoryTime or stored after a successful setInventoryTime.
   * setIdleTime adds it to the requested idle time for the FCC cycle check. It starts at 0, so
   * until one of those methods runs, that check sees only the idle time.
   */
  private volatile int mTxOnTime;
  /**
   * Last known off time, read by getIdleTime or stored after a successful setIdleTime.
   * setInventoryTime adds it to the requested on time for the FCC cycle check.
   */
  private volatile int mTxOffTime;

  /**
   * Upper bound on on time plus off time in the FCC branch. With an on time of 300, any idle time
   * above 100 is refused, because 300 + 101 = 401 > 400.
   */
  private static int REGION_FCC_MAX_TX_ON_OFF_CYCLE = 400;

  /**
   * Limits for the FCC branch, which covers every band other than the three Japan values, Europe
   * and India, including the Korea default. The on time may be 50 to 400 and the off time 0 to
   * 400, both bounds inclusive.
   */
  private static int REGION_FCC_MAX_TX_ON_TIME = 400;
  private static int REGION_FCC_MIN_TX_ON_TIME = 50;
  private static int REGION_FCC_MAX_TX_OFF_TIME = 400;
  private static int REGION_FCC_MIN_TX_OFF_TIME = 0;

  /**
   * Limits for Europe and India: on time 50 to 4000 and off time 100 to 4000, inclusive. This
   * branch has no cap on the on-plus-off sum.
   */
  private static int REGION_ETSI_MAX_TX_ON_TIME = 4000;
  private static int REGION_ETSI_MIN_TX_ON_TIME = 50;
  private static int REGION_ETSI_MAX_TX_OFF_TIME = 4000;
  private static int REGION_ETSI_MIN_TX_OFF_TIME = 100;

  /**
   * Limits for the three Japan bands: on time and off time both 50 to 4000, inclusive, also with
   * no cap on the sum.
   */
  private static int REGION_JAPAN_MAX_TX_ON_TIME = 4000;
  private static int REGION_JAPAN_MIN_TX_ON_TIME = 50;
  private static int REGION_JAPAN_MAX_TX_OFF_TIME = 4000;
  private static int REGION_JAPAN_MIN_TX_OFF_TIME = 50;

  /**************************************************************************************************
   * CONSTRUCTORS
   **************************************************************************************************/

  public ATRfidUhfATM(final ModuleRfidUhfType type, IReader reader) {
    // The base class receives the reader. This class later reads the action state and last error
    // through mReader.
    super(reader);

    // Sets the log tag so that every message from this class carries its own class name.
    TAG = ATRfidUhfATM.class.getSimpleName();

    // The module receives the reader's protocol and this object as its listener, which is how
    // module events reach the callbacks at the end of the class.
    mModule = new ATModuleRfidUhfATM(reader, type, reader.getProtocol(), this);
    // Null makes the first getPowerRange query the module, unless initMoudle succeeds first.
    mPowerRange = null;

    // An empty version makes the first getVersion query the module.
    mVersion = "";
    // Assumed on until setAction reads the real value. checkError restores whatever value is
    // stored here.
    mIsContinuousMode = true;
    // Korea is not one of the Japan, Europe or India values. Until getGlobalBand runs, the time
    // setters therefore use the FCC limits and setFreqTable refuses every table.
    mGlobalBand = GlobalBandType.Korea;

    // Both times start at 0, so the first FCC cycle check compares the new value alone against
    // 400.
    mTxOnTime = 0;
    mTxOffTime = 0;
  }

  /**************************************************************************************************
   * METHODS
   **************************************************************************************************/

  @Override
  public boolean initMoudle() {
    //------------------------------------------------------------------------
    // 1. Get power gain range
    //------------------------------------------------------------------------
    try {
      // Reads the power range straight from the module. Unlike getPowerRange, this path neither
      // checks the action state, nor takes the mModule lock, nor records the error on the reader.
      Pair<Integer, Integer> res = ((ATModuleRfidUhfATM) mModule).getPowerGainRange();
      mPowerRange = new PowerRange(res.first, res.second);
    } catch (ATException e) {
      // A failure is only logged and reported as false. mPowerRange stays null, so a later
      // getPowerRange repeats the query.
      ATLog.e(TAG, e, "ERROR. initReader() - Failed to get power range");
      return false;
    }

    return true;
  }

  /**************************************************************************************************
   * COMMON INTERFACE FOR RFID UHF
   **************************************************************************************************/

  @Override
  public ResultCode inventory6c() {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    try {
      // Inventory needs a module and a stopped reader. When assertAction refuses, it has already
      // stored InvalidModule, NotSupported or InOperation as the last error, and that code is what
      // gets returned.
      assertAction();
    } catch (ATException e) {
      ATLog.e(TAG, "ERROR. inventory6c() - Failed to assert action");
      return mReader.getLastError();
    }

    // Holding the module's monitor stops other threads' module calls from running between the
    // action switch and the start command.
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Start inventory
      //------------------------------------------------------------------------
      mReader.setAction(ActionState.Inventory6c);
      // Inventory does not go through setAction, so continuous mode and the access password are
      // left as they are. The action is marked Inventory6c before the start command is sent.
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).inventory());
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. inventory6c() - Failed to start inventory");

        //------------------------------------------------------------------------
        // 2.1. Check error
        //------------------------------------------------------------------------
        mReader.setAction(ActionState.Stop);
        // The action goes back to Stop before the reader examines the error, so a failed start
        // leaves the reader free for the next call. No continuous mode restore is needed, because
        // this method never changed it.
        mReader.checkError();
        return mReader.getLastError();
      }
      // Success clears any error left over from earlier calls before NoError is returned.
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. inventory6c()");
    return ResultCode.NoError;
  }

  /**
   * The 6b variants are not implemented for this module. Each one logs and returns NotSupported
   * without checking the module or the action state.
   */
  @Override
  public ResultCode inventory6b() {
    ATLog.e(TAG, "ERROR. inventory6b() - Failed to not supported method");
    return ResultCode.NotSupported;
  }

  /**
   * Starts a memory read: after the checks, setAction sets the ReadMemory6c action, and the module
   * then receives the bank code, start address and length. No data comes back through this method;
   * it returns NoError once the read has been started.
   */
  @Override
  public ResultCode readMemory6c(BankType bank, int address, int length, String password) {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    try {
      assertAction();
    } catch (ATException e) {
      // In every log line the password is written as a fixed mask and never in clear.
      ATLog.e(TAG, e, "ERROR. readMemory6c(%s, %d, %d, [%s]) - Failed to assert action", bank, address, length, "****");
      return mReader.getLastError();
    }

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set action state, continuous mode, password
      //------------------------------------------------------------------------
      try {
        // setAction has to run inside the lock, because it sends three module commands before it
        // marks the reader busy. When it fails it has already set the last error, so that error is
        // returned unchanged.
        setAction(ActionState.ReadMemory6c, password);
      } catch (ATException e) {
        ATLog.e(TAG, e, "ERROR. readMemory6c(%s, %d, %d, [%s]) - Failed to set action", bank, address, length, "****");
        return mReader.getLastError();
      }

      //------------------------------------------------------------------------
      // 3. Start read memory
      //------------------------------------------------------------------------
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).readMemory(bank.getCode(), address, length));
      // A failed start goes through this class's checkError, which sets the action back to Stop
      // and writes the saved continuous mode back before the reader checks the error.
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. readMemory6c(%s, %d, %d, [%s]) - Failed to start read memory", bank, address, length, "****");

        //------------------------------------------------------------------------
        // 3.1. Check error
        //------------------------------------------------------------------------
        return checkError();
      }
      // On success, continuous mode stays as setAction left it. In this class, only checkError
      // restores it.
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. readMemory6c(%s, %d, %d, [%s])", bank, address, length, "****");
    return ResultCode.NoError;
  }

  /**
   * Not supported for this module. Returns NotSupported without touching the module or the reader
   * state.
   */
  @Override
  public ResultCode readMemory6b(int address, int length, String password) {
    ATLog.e(TAG, "ERROR. readMemory6b() - Failed to not supported method");
    return ResultCode.NotSupported;
  }

  /**
   * Same flow as readMemory6c, with the WriteMemory6c action and the data string passed to the
   * module as given. Unlike the password, the data appears unmasked in these log lines.
   */
  @Override
  public ResultCode writeMemory6c(BankType bank, int address, String data, String password) {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    try {
      assertAction();
    } catch (ATException e) {
      ATLog.e(TAG, e, "ERROR. writeMemory6c(%s, %d, [%s], [%s]) - Failed to assert action", bank, address, data, "****");
      return mReader.getLastError();
    }

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set action state, continuous mode, password
      //------------------------------------------------------------------------
      try {
        // The password given here replaces whatever access password the module held, because
        // setAction loads it before the write starts.
        setAction(ActionState.WriteMemory6c, password);
      } catch (ATException e) {
        ATLog.e(TAG, e, "ERROR. writeMemory6c(%s, %d, [%s], [%s]) - Failed to set action", bank, address, data, "****");
        return mReader.getLastError();
      }

      //------------------------------------------------------------------------
      // 3. Start write memory
      //------------------------------------------------------------------------
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).writeMemory(bank.getCode(), address, data));
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. writeMemory6c(%s, %d, [%s], [%s]) - Failed to start write memory", bank, address, data, "****");

        //------------------------------------------------------------------------
        // 3.1. Check error
        //------------------------------------------------------------------------
        return checkError();
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. writeMemory6c(%s, %d, [%s], [%s])", bank, address, data, "****");
    return ResultCode.NoError;
  }

  /**
   * Not supported for this module. Returns NotSupported without touching the module or the reader
   * state.
   */
  @Override
  public ResultCode writememory6b(int address, String data, String password) {
    ATLog.e(TAG, "ERROR. writememory6b() - Failed to not supported method");
    return ResultCode.NotSupported;
  }

  /**
   * Builds the lock command from the two bit sets in the parameter: the mask marks every field to
   * change, and the value carries only the lock bits.
   */
  @Override
  public ResultCode lock6c(Lock6cParam param, String password) {

    int lock = param.getLock();
    int unlock = param.getUnlock();
    // Any bit set in lock or unlock goes into the mask. With lock 0b0010 and unlock 0b1000, the
    // mask is 0b1010 and the value sent is 0b0010, so the unlock field is sent with its mask bit
    // set and its value bit clear.
    int mask = lock | unlock;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    try {
      assertAction();
    } catch (ATException e) {
      ATLog.e(TAG, e, "ERROR. lock6c([%s], [%s]) - Failed to assert action", param, "****");
      return mReader.getLastError();
    }

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set action state, continuous mode, password
      //------------------------------------------------------------------------
      try {
        // The Lock action is set only after continuous mode has been saved and disabled and the
        // password has been loaded. A failure before that point leaves the action at Stop.
        setAction(ActionState.Lock, password);
      } catch (ATException e) {
        ATLog.e(TAG, e, "ERROR. lock6c([%s], [%s]) - Failed to set action", param, "****");
        return mReader.getLastError();
      }

      //------------------------------------------------------------------------
      // 3. Start lock
      //------------------------------------------------------------------------
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).lock(lock, mask));
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. lock6c([%s], [%s]) - Fialed to start lock", param, "****");

        //------------------------------------------------------------------------
        // 3.1. Check error
        //------------------------------------------------------------------------
        return checkError();
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. lock6c([%s], [%s])", param, "****");
    return ResultCode.NoError;
  }

  /**
   * A permanent lock follows the same steps as lock6c, with the PermaLock action.
   */
  @Override
  public ResultCode permaLock6c(PermaLock6cParam param, String password) {

    // The permalock bits are sent as both the value and the mask. Only fields named in the
    // parameter are affected, and each of them is sent with its value bit set.
    int lock = param.getPermalock();

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    try {
      assertAction();
    } catch (ATException e) {
      ATLog.e(TAG, e, "ERROR. permaLock6c([%s], [%s]) - Failed to assert action", param, "****");
      return mReader.getLastError();
    }

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set action state, continuous mode, password
      //------------------------------------------------------------------------
      try {
        setAction(ActionState.PermaLock, password);
      } catch (ATException e) {
        ATLog.e(TAG, e, "ERROR. permaLock6c([%s], [%s]) - Failed to set action", param, "****");
        return mReader.getLastError();
      }

      //------------------------------------------------------------------------
      // 3. Start lock
      //------------------------------------------------------------------------
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).permaLock(lock, lock));
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. permaLock6c([%s], [%s]) - Fialed to start lock", param, "****");

        //------------------------------------------------------------------------
        // 3.1. Check error
        //------------------------------------------------------------------------
        return checkError();
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. permaLock6c([%s], [%s])", param, "****");
    return ResultCode.NoError;
  }

  /**
   * Not supported for this module. Returns NotSupported without touching the module or the reader
   * state.
   */
  @Override
  public ResultCode lock6b(Lock6bParam param, String password) {
    ATLog.e(TAG, "ERROR. lock6b() - Failed to not supported method");
    return ResultCode.NotSupported;
  }

  /**
   * Kill runs the same setAction sequence, so the password is loaded as the access password and is
   * also handed to the module's kill command itself.
   */
  @Override
  public ResultCode kill6c(String password) {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    try {
      assertAction();
    } catch (ATException e) {
      ATLog.e(TAG, e, "ERROR. kill6c([%s]) - Failed to assert action", "****");
      return mReader.getLastError();
    }

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set action state, continuous mode, password
      //------------------------------------------------------------------------
      try {
        setAction(ActionState.Kill, password);
      } catch (ATException e) {
        ATLog.e(TAG, e, "ERROR. kill6c([%s]) - Failed to set action", "****");
        return mReader.getLastError();
      }

      //------------------------------------------------------------------------
      // 3. Start kill
      //------------------------------------------------------------------------
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).kill(password));
      // As in the other access methods, a failed start restores the saved continuous mode through
      // checkError and returns the resulting last error.
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. kill6c([%s]) - Failed to start kill", "****");

        //------------------------------------------------------------------------
        // 3.1. Check error
        //------------------------------------------------------------------------
        return checkError();
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. kill6c([%s])", "****");
    return ResultCode.NoError;
  }

  /**
   * Stops whatever action is running. It checks only the module, not the action state, because
   * assertAction would refuse with InOperation in exactly the case where there is something to
   * stop.
   */
  @Override
  public ResultCode stop() {
    //------------------------------------------------------------------------
    // 1. Check module
    //------------------------------------------------------------------------
    try {
      assertModule();
    } catch (ATException e) {
      ATLog.e(TAG, "ERROR. stop() - Failed to assert module");
      return mReader.getLastError();
    }

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Stop action
      //------------------------------------------------------------------------
      mReader.setLastError(((ATModuleRfidUhfATM) mModule).stopAction());
      // A failed stop calls the reader's own checkError rather than this class's, so neither the
      // action state nor continuous mode is changed here.
      if (mReader.getLastError() != ResultCode.NoError) {
        ATLog.e(TAG, "ERROR. stop() - Failed to stop action");

        //------------------------------------------------------------------------
        // 2.1. Check error
        //------------------------------------------------------------------------
        mReader.checkError();
        return mReader.getLastError();
      }
      // This method does not itself set the reader's action back to Stop.
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. stop()");
    return ResultCode.NoError;
  }

  /**
   * Returns the cached version when there is one, even while an action is running, because the
   * state check and the module query happen only when nothing is cached.
   */
  @Override
  public String getVersion() throws ATException {
    if (StringUtil.isNullOrEmpty(mVersion)) {
      //------------------------------------------------------------------------
      // 1. Check action state
      //------------------------------------------------------------------------
      assertAction();

      synchronized (mModule) {
        //------------------------------------------------------------------------
        // 2. Get version from rfid module
        //------------------------------------------------------------------------
        try {
          // A failed query leaves mVersion unchanged, so the next call tries again.
          mVersion = ((ATModuleRfidUhfATM) mModule).getVersion();
        } catch (ATException e) {
          setException(e);
          ATLog.e(TAG, e, "ERROR. getVersion() - Failed to get rfid uhf version [%s]", mReader.getLastError());
          throw e;
        }
        mReader.resetError();
      }
    }

    ATLog.i(TAG, INFO, "INFO. getVersion() - [%s]", mVersion);
    return mVersion;
  }

  /**
   * Cached like the version: the module is asked only while mPowerRange is null, and a successful
   * answer is kept for the life of this object.
   */
  @Override
  public PowerRange getPowerRange() throws ATException {
    if (mPowerRange == null) {
      //------------------------------------------------------------------------
      // 1. Check action state
      //------------------------------------------------------------------------
      assertAction();

      synchronized (mModule) {
        //------------------------------------------------------------------------
        // 2. Get power gain range from rfid module
        //------------------------------------------------------------------------
        try {
          Pair<Integer, Integer> res = ((ATModuleRfidUhfATM) mModule).getPowerGainRange();
          mPowerRange = new PowerRange(res.first, res.second);
        } catch (ATException e) {
          setException(e);
          ATLog.e(TAG, e, "ERROR. getPowerRange() - Failed to get power [%s]", mReader.getLastError());
          throw e;
        }
        mReader.resetError();
      }
    }

    ATLog.i(TAG, INFO, "INFO. getPowerRange() - [%s]", mPowerRange);
    return mPowerRange;
  }

  /**
   * Power gain is read from the module on every call and is not cached. Like every other setting
   * getter here, it throws InOperation unless the reader is stopped.
   */
  @Override
  public int getPower() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int power;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get power from rfid module
      //------------------------------------------------------------------------
      try {
        power = ((ATModuleRfidUhfATM) mModule).getPowerGain();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getPower() - Failed to get power [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getPower() - [%d]", power);
    return power;
  }

  /**
   * The value is sent to the module without any check in this class against the range that
   * getPowerRange reports.
   */
  @Override
  public void setPower(int power) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set power to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setPowerGain(power);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setPower(%d) - Failed to set power [%s]", power, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setPower(%d)", power);
  }

  @Override
  public boolean getContinuousMode() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    boolean isContinuousMode;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get continuous mode from rfid module
      //------------------------------------------------------------------------
      try {
        // Any module value above 0 is reported as on; 0 or a negative value reads as off.
        isContinuousMode = ((ATModuleRfidUhfATM) mModule).getContinuousMode() > 0;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setContinuousMode() - Failed to get continuous mode [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setContinuousMode() - [%s]", isContinuousMode);
    return isContinuousMode;
  }

  /**
   * Sends 1 for on and 0 for off. An access method started later saves this value through
   * setAction and writes it back if starting fails.
   */
  @Override
  public void setContinuousMode(boolean isContinuousMode) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set continuous mode to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setContinuousMode(isContinuousMode ? 1 : 0);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setContinuousMode(%s) - Failed to set continuous mode [%s]", isContinuousMode, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setContinuousMode(%s)", isContinuousMode);
  }

  /**
   * Reads the access password currently held by the module. The log line masks it.
   */
  @Override
  public String getAccessPassword() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    String password;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get access password from rfid module
      //------------------------------------------------------------------------
      try {
        password = ((ATModuleRfidUhfATM) mModule).getAccessPassword();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getAccessPassword() - Failed to get access password [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getAccessPassword() - [%s]", "****");
    return password;
  }

  /**
   * Loads a password into the module directly. Each access method later overwrites it with its own
   * password argument through setAction.
   */
  @Override
  public void setAccessPassword(String password) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set access password to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setAccessPassword(password);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setAccessPassword([%s]) - Failed to set access password [%s]", "****", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setAccessPassword([%s])", "****");
  }

  /**
   * Reads the region code, maps it with GlobalBandType.valueOf and stores the result in
   * mGlobalBand. This is the only place where the band used by the time and frequency-table checks
   * is refreshed.
   */
  @Override
  public GlobalBandType getGlobalBand() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get global band from rfid module
      //------------------------------------------------------------------------
      try {
        int region = ((ATModuleRfidUhfATM) mModule).getRegion();
        // mGlobalBand is assigned only after the module has returned a code. On an ATException it
        // keeps its previous value.
        mGlobalBand = GlobalBandType.valueOf(region);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getGlobalBand() - Failed to get global band [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getGlobalBand() - [%s]", mGlobalBand);
    return mGlobalBand;
  }

  /**
   * Sends the band's code to the module. mGlobalBand is not assigned here, so the region checks
   * keep using the band from the last getGlobalBand until that method is called again.
   */
  @Override
  public void setGlobalBand(GlobalBandType band) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set global band to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setRegion(band.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setGlobalBand(%s) - Failed to set global band [%s]", band, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setGlobalBand(%s)", band);
  }

  /**
   * Returns true when the module's report-RSSI value is above 0.
   */
  @Override
  public boolean getReportRssi() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    boolean isEnabled;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get report rssi from rfid module
      //------------------------------------------------------------------------
      try {
        isEnabled = ((ATModuleRfidUhfATM) mModule).getReportRssi() > 0;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getReportRssi() - Failed to get report rssi [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getReportRssi() - [%s]", isEnabled);
    return isEnabled;
  }

  /**
   * Sends 1 when enabled and 0 otherwise, matching the above-0 test in getReportRssi.
   */
  @Override
  public void setReportRssi(boolean isEnabled) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set report rssi to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setReportRssi(isEnabled ? 1 : 0);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setReportRssi(%s) - Failed to set report rssi [%s]", isEnabled, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setReportRssi(%s)", isEnabled);
  }

  /**
   * Operation time passes through unchanged in both directions, with no cache and no range check
   * in this class.
   */
  @Override
  public int getOperationTime() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int time;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get operation time from rfid module
      //------------------------------------------------------------------------
      try {
        time = ((ATModuleRfidUhfATM) mModule).getOperationTime();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getOperationTime() - Failed to get operation time [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getOperationTime() - [%d]", time);
    return time;
  }

  @Override
  public void setOperationTime(int time) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set operation time to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setOperationTime(time);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setOperationTime(%d) - Failed to set operation time [%s]", time, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setOperationTime(%d)", time);
  }

  /**
   * Besides returning the value, this stores the module's answer in mTxOnTime, so the FCC cycle
   * check in setIdleTime uses the module's real on time.
   */
  @Override
  public int getInventoryTime() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get inventory time from rfid module
      //------------------------------------------------------------------------
      try {
        mTxOnTime = ((ATModuleRfidUhfATM) mModule).getInventoryTime();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getInventoryTime() - Failed to get inventory time [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getInventoryTime() - [%d]", mTxOnTime);
    return mTxOnTime;
  }

  /**
   * Checks the time against the current band before anything else. These checks run ahead of
   * assertAction, so an out-of-range value is refused with OutOfRange even while an action is
   * running, and the reader's last error is not set for it.
   */
  @Override
  public void setInventoryTime(int time) throws ATException {

    // The branch follows the cached mGlobalBand; the module is not asked for its band here.
    if ((mGlobalBand == GlobalBandType.Japan125mW) ||
            (mGlobalBand == GlobalBandType.Japan1W) ||
            (mGlobalBand == GlobalBandType.Japan250mW)) {
      if ((time < REGION_JAPAN_MIN_TX_ON_TIME) || (time > REGION_JAPAN_MAX_TX_ON_TIME)) {
        ATLog.e(TAG, "ERROR. setInventoryTime(%d) - The input value is out of range.[%d ~ %d]", time, REGION_JAPAN_MIN_TX_ON_TIME, REGION_JAPAN_MAX_TX_ON_TIME);
        throw new ATException(ResultCode.OutOfRange);
      }
    } else if ((mGlobalBand == GlobalBandType.Europe) || (mGlobalBand == GlobalBandType.India)) {
      if ((time < REGION_ETSI_MIN_TX_ON_TIME) || (time > REGION_ETSI_MAX_TX_ON_TIME)) {
        ATLog.e(TAG, "ERROR. setInventoryTime(%d) - The input value is out of range.[%d ~ %d]", time, REGION_ETSI_MIN_TX_ON_TIME, REGION_ETSI_MAX_TX_ON_TIME);
        throw new ATException(ResultCode.OutOfRange);
      }
    } else {
      // Every other band, Korea included, takes the FCC limits: the on time must lie between 50
      // and 400.
      if ((time < REGION_FCC_MIN_TX_ON_TIME) || (time > REGION_FCC_MAX_TX_ON_TIME)) {
        ATLog.e(TAG, "ERROR. setInventoryTime(%d) - The input value is out of range.[%d ~ %d]", time, REGION_FCC_MIN_TX_ON_TIME, REGION_FCC_MAX_TX_ON_TIME);
        throw new ATException(ResultCode.OutOfRange);
      }

      // On time plus the remembered off time may not exceed 400. With mTxOffTime at 150, a time of
      // 250 passes (sum 400) and 251 fails (sum 401).
      if ((mTxOffTime + time) > REGION_FCC_MAX_TX_ON_OFF_CYCLE) {
        ATLog.e(TAG, "ERROR. setInventoryTime(%d) - The input value is exceed total inventory/idle time value [%d]", time, REGION_FCC_MAX_TX_ON_OFF_CYCLE);
        ATLog.e(TAG, "ERROR. setInventoryTime(%d) - Inventory Time [%d] , Idle Time [%d]", time, time, mTxOffTime);
        throw new ATException(ResultCode.OutOfRange);
      }
    }

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    // The range checks above use no lock; only the module write and the field update below are
    // done while holding the module monitor.
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set inventory time to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setInventoryTime(time);
        // mTxOnTime changes only after the module has accepted the value, so a failed write keeps
        // the old time for later cycle checks.
        mTxOnTime = time;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setInventoryTime(%d) - Failed to set inventory time [%s]", time, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setInventoryTime(%d)", time);
  }

  /**
   * Like getInventoryTime, this also stores the answer, here in mTxOffTime, for the cycle check in
   * setInventoryTime.
   */
  @Override
  public int getIdleTime() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get idle time from rfid module
      //------------------------------------------------------------------------
      try {
        mTxOffTime = ((ATModuleRfidUhfATM) mModule).getIdleTime();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getIdleTime() - Failed to get idle time [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getIdleTime() - [%d]", mTxOffTime);
    return mTxOffTime;
  }

  /**
   * Same pattern as setInventoryTime, with the off-time limits. The checks again run before
   * assertAction and do not set the reader's last error.
   */
  @Override
  public void setIdleTime(int time) throws ATException {

    if ((mGlobalBand == GlobalBandType.Japan125mW) ||
            (mGlobalBand == GlobalBandType.Japan1W) ||
            (mGlobalBand == GlobalBandType.Japan250mW)) {
      // Japan allows 50 to 4000. Europe and India, in the next branch, need at least 100, and the
      // FCC branch accepts 0.
      if ((time < REGION_JAPAN_MIN_TX_OFF_TIME) || (time > REGION_JAPAN_MAX_TX_OFF_TIME)) {
        ATLog.e(TAG, "ERROR. setIdleTime(%d) - The input value is out of range.[%d ~ %d]", time, REGION_JAPAN_MIN_TX_OFF_TIME, REGION_JAPAN_MAX_TX_OFF_TIME);
        throw new ATException(ResultCode.OutOfRange);
      }
    } else if ((mGlobalBand == GlobalBandType.Europe) || (mGlobalBand == GlobalBandType.India)) {
      if ((time < REGION_ETSI_MIN_TX_OFF_TIME) || (time > REGION_ETSI_MAX_TX_OFF_TIME)) {
        ATLog.e(TAG, "ERROR. setIdleTime(%d) - The input value is out of range.[%d ~ %d]", time, REGION_ETSI_MIN_TX_OFF_TIME, REGION_ETSI_MAX_TX_OFF_TIME);
        throw new ATException(ResultCode.OutOfRange);
      }
    } else {
      // In the FCC branch 0 is within range: with mTxOnTime at 400, an idle time of 0 gives a sum
      // of exactly 400 and passes.
      if ((time < REGION_FCC_MIN_TX_OFF_TIME) || (time > REGION_FCC_MAX_TX_OFF_TIME)) {
        ATLog.e(TAG, "ERROR. setIdleTime(%d) - The input value is out of range.[%d ~ %d]", time, REGION_FCC_MIN_TX_OFF_TIME, REGION_FCC_MAX_TX_OFF_TIME);
        throw new ATException(ResultCode.OutOfRange);
      }

      // Example: with mTxOnTime at 350, an idle time of 50 gives 400 and passes, while 60 gives
      // 410 and is refused.
      if ((mTxOnTime + time) > REGION_FCC_MAX_TX_ON_OFF_CYCLE) {
        ATLog.e(TAG, "ERROR. setIdleTime(%d) - The input value is exceed total inventory/idle time value [%d]", time, REGION_FCC_MAX_TX_ON_OFF_CYCLE);
        ATLog.e(TAG, "ERROR. setIdleTime(%d) - Inventory Time [%d] , Idle Time [%d]", time, mTxOnTime, time);
        throw new ATException(ResultCode.OutOfRange);
      }
    }

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set idle time to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setIdleTime(time);
        // Stored only after the module has accepted the value, mirroring setInventoryTime.
        mTxOffTime = time;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setIdleTime(%d) - Failed to set idle time [%s]", time, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setIdleTime(%d)", time);
  }

  /**
   * The tag count limit passes through unchanged in both directions, with no range check in this
   * class.
   */
  @Override
  public int getLimitTagCount() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int count;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get limit tag count from rfid module
      //------------------------------------------------------------------------
      try {
        count = ((ATModuleRfidUhfATM) mModule).getLimitTagCount();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getLimitTagCount() - Failed to get limit tag count [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getLimitTagCount() - [%d]", count);
    return count;
  }

  @Override
  public void setLimitTagCount(int count) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set limit tag count to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setLimitTagCount(count);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setLimitTagCount(%d) - Failed to set limit tag count [%s]", count, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setLimitTagCount(%d)", count);
  }

  /**
   * Maps onto the module's getTagReportTime and setTagReportTime. The value is neither cached nor
   * checked here.
   */
  @Override
  public int getSameTagReportTime() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int time;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get same tag report time from rfid module
      //------------------------------------------------------------------------
      try {
        time = ((ATModuleRfidUhfATM) mModule).getTagReportTime();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSameTagReportTime() - Failed to get same tag report time [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSameTagReportTime() - [%d]", time);
    return time;
  }

  @Override
  public void setSameTagReportTime(int time) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set same tag report time to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setTagReportTime(time);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSameTagReportTime(%d) - Failed to set same tag report time [%s]", time, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSameTagReportTime(%d)", time);
  }

  /**
   * Returns true when the module's report mode is above 0, which this method treats as single
   * mode.
   */
  @Override
  public boolean getReportMode() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    // False is only an initial value and is never returned: the try either overwrites it or the
    // catch rethrows.
    boolean isSingle = false;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get report mode from rfid module
      //------------------------------------------------------------------------
      try {
        isSingle = ((ATModuleRfidUhfATM) mModule).getReportMode() > 0;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getReportMode() - Failed to get report mode [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getReportMode() - [%s]", isSingle);
    return isSingle;
  }

  /**
   * Sends 1 for single mode and 0 otherwise, matching the above-0 test in getReportMode.
   */
  @Override
  public void setReportMode(boolean isSingle) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set report mode to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setReportMode(isSingle ? 1 : 0);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setReportMode(%s) - Failed to set report mode [%s]", isSingle, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setReportMode(%s)", isSingle);
  }

  /**
   * The TID read length comes from the module's getTidReadLength on each call. The setter below
   * passes the value through unchecked.
   */
  @Override
  public int getReadTidLength() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int length;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get read tid length from rfid module
      //------------------------------------------------------------------------
      try {
        length = ((ATModuleRfidUhfATM) mModule).getTidReadLength();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getReadTidLength() - Failed to get read tid length [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getReadTidLength() - [%d]", length);
    return length;
  }

  @Override
  public void setReadTidLength(int length) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set read tid length to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setTidReadLength(length);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setReadTidLength(%d) - Failed to set read tid length [%s]", length, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setReadTidLength(%d)", length);
  }

  /**
   * Converts the module's algorithm code with AlgorithmType.valueOf.
   */
  @Override
  public AlgorithmType getAlgorithmType() throws ATException {
    // FixedQ is only an initial value. The method either replaces it with the module's answer or
    // throws before returning.
    AlgorithmType type = AlgorithmType.FixedQ;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get algorithm type from rfid module
      //------------------------------------------------------------------------
      try {
        type = AlgorithmType.valueOf(((ATModuleRfidUhfATM) mModule).getAlgorithm());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getAlgorithmType() - Failed to get algorithm type [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getAlgorithmType() - [%s]", type);
    return type;
  }

  /**
   * Sends the enum's code to the module.
   */
  @Override
  public void setAlgorithmType(AlgorithmType type) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set algorithm type to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setAlgorithm(type.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setAlgorithmType(%s) - Failed to set algorithm type [%s]", type, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setAlgorithmType(%s)", type);
  }

  /**
   * Start Q, min Q and max Q are each read and written on their own. This class checks no ordering
   * between them and no range for any of them.
   */
  @Override
  public int getStartQ() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int value;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get start q from rfid module
      //------------------------------------------------------------------------
      try {
        value = ((ATModuleRfidUhfATM) mModule).getStartQ();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getStartQ() - Failed to get start Q [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getStartQ() - [%d]", value);
    return value;
  }

  /**
   * Sends the value as given. Whether it fits between the current min and max Q is not checked
   * here.
   */
  @Override
  public void setStartQ(int value) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set start q to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setStartQ(value);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setStartQ(%d) - Failed to set start Q [%s]", value, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setStartQ(%d)", value);
  }

  /**
   * Read fresh from the module on every call.
   */
  @Override
  public int getMinQ() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int value;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get min q from rfid module
      //------------------------------------------------------------------------
      try {
        value = ((ATModuleRfidUhfATM) mModule).getMinQ();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getMinQ() - Failed to get min Q [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getMinQ() - [%d]", value);
    return value;
  }

  /**
   * Sent as given, with no comparison against the start or max Q.
   */
  @Override
  public void setMinQ(int value) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set min q to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMinQ(value);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setMinQ(%d) - Failed to set min Q [%s]", value, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setMinQ(%d)", value);
  }

  /**
   * Read fresh from the module on every call.
   */
  @Override
  public int getMaxQ() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int value;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get max q from rfid module
      //------------------------------------------------------------------------
      try {
        value = ((ATModuleRfidUhfATM) mModule).getMaxQ();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getMaxQ() - Failed to get max Q [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getMaxQ() - [%d]", value);
    return value;
  }

  /**
   * Sent as given, with no comparison against the start or min Q.
   */
  @Override
  public void setMaxQ(int value) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set max q to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMaxQ(value);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setMaxQ(%d) - Failed to set max Q [%s]", value, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setMaxQ(%d)", value);
  }

  /**
   * Builds the frequency table under one lock in this order: the channel list bits, the mask bits,
   * then one frequency per slot, and finally a sort.
   */
  @Override
  public FreqTableList getFreqTable() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    FreqTableList table;
    synchronized (mModule) {
      long list;
      try {
        // The list comes back as a long and is combined with the mask below when the FreqTableList
        // is built.
        list = ((ATModuleRfidUhfATM) mModule).getFreqTable();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getFreqTable() - Failed to get frequency table [%s]", mReader.getLastError());
        throw e;
      }

      long mask;
      try {
        mask = ((ATModuleRfidUhfATM) mModule).getFreqTableMask();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getFreqTable() - Failed to get frequency mask table [%s]", mReader.getLastError());
        throw e;
      }

      // getCount and getSlot come from the FreqTableList built from those two values. The loop
      // asks the module for the frequency of each slot in turn.
      table = new FreqTableList(list, mask);
      for (int i = 0; i < table.getCount(); i++) {
        try {
          // The frequency is stored at list position i, while the module is queried by the slot
          // number that position maps to.
          table.setFrequency(i, ((ATModuleRfidUhfATM) mModule).getFreqValue(table.getSlot(i)));
        } catch (ATException e) {
          // This catch records the error through the same two reader calls that setException
          // makes. The first failing slot aborts the whole read, and no partial table is returned.
          mReader.setLastError(e.getCode());
          mReader.checkError();
          ATLog.e(TAG, e, "ERROR. getFreqTable() - Failed to get frequency [%s]", mReader.getLastError());
          throw e;
        }
      }

      // The sort runs after every frequency has been filled in, so the returned order can differ
      // from the slot order.
      table.sort();
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getFreqTable() - [%s]", table.toString());
    return table;
  }

  /**
   * A frequency table can be written only when the cached band is one of the three Japan values.
   * Any other band, including the Korea default before getGlobalBand runs, is refused with
   * InvalidParameter before the action state is checked.
   */
  @Override
  public void setFreqTable(FreqTableList table) throws ATException {
    if ((mGlobalBand != GlobalBandType.Japan125mW) && (mGlobalBand != GlobalBandType.Japan250mW) && (mGlobalBand != GlobalBandType.Japan1W)) {
      ResultCode result = ResultCode.InvalidParameter;
      // table.toString is called here and in the log lines below, so a null table fails with a
      // NullPointerException rather than an ATException.
      ATLog.e(TAG, "ERROR. setFreqTable([%s]) - [%s : %s]", table.toString(), result, mGlobalBand.toString());
      throw new ATException(result);
    }

    // Only the bit list is sent. The frequencies and the mask held in the FreqTableList are not
    // written by this method.
    long list = table.getTable();

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set frequency table to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setFreqTable(list);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setFreqTable([%s]) - Failed to set frequency table [%s]", table.toString(), mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setFreqTable([%s])", table.toString());
  }

  /**
   * Reads the module's select flag code through getSelectFalg and maps it with SelectFlag.valueOf.
   */
  @Override
  public SelectFlag getSelectFlag() throws ATException {
    // All is only an initial value: the try either replaces it or the catch rethrows.
    SelectFlag flag = SelectFlag.All;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get select flag from rfid module
      //------------------------------------------------------------------------
      try {
        flag = SelectFlag.valueOf(((ATModuleRfidUhfATM) mModule).getSelectFalg());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectFlag() - Failed to get select flag [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectFlag() - [%s]", flag);
    return flag;
  }

  /**
   * Sends the flag's code to the module.
   */
  @Override
  public void setSelectFlag(SelectFlag flag) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set select flag to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setSelectFlag(flag.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectFlag(%s) - Failed to set select flag [%s]", flag, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectFlag(%s)", flag);
  }

  /**
   * Reads the code through getSessionFalg and maps it with SessionFlag.valueOf. The initial AB is
   * never returned as is, because the try either replaces it or the catch rethrows.
   */
  @Override
  public SessionFlag getSessionFlag() throws ATException {
    SessionFlag flag = SessionFlag.AB;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get session flag from rfid module
      //------------------------------------------------------------------------
      try {
        flag = SessionFlag.valueOf(((ATModuleRfidUhfATM) mModule).getSessionFalg());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSessionFlag() - Failed to get session flag [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSessionFlag() - [%s]", flag);
    return flag;
  }

  /**
   * Sends the flag's code to the module.
   */
  @Override
  public void setSessionFlag(SessionFlag flag) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set session flag to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setSessionFlag(flag.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSessionFlag(%s) - Failed to set session flag [%s]", flag, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSessionFlag(%s)", flag);
  }

  /**
   * Maps the module's code with SessionTarget.valueOf. S0 is only an initial value.
   */
  @Override
  public SessionTarget getSessionTarget() throws ATException {
    SessionTarget type = SessionTarget.S0;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get session target from rfid module
      //------------------------------------------------------------------------
      try {
        type = SessionTarget.valueOf(((ATModuleRfidUhfATM) mModule).getSessionTarget());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSessionTarget() - Failed to get session target [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSessionTarget() - [%s]", type);
    return type;
  }

  /**
   * Sends the target's code to the module.
   */
  @Override
  public void setSessionTarget(SessionTarget type) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set session target to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setSessionTarget(type.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSessionTarget(%s) - Failed to set session target [%s]", type, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSessionTarget(%s)", type);
  }

  /**
   * Select masks are addressed by index. This class does not range-check the index; it goes to the
   * module as given.
   */
  @Override
  public boolean getSelectMask6cEnabled(int index) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    boolean enabled;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c enabled from rfid module
      //------------------------------------------------------------------------
      try {
        // A module value above 0 means the mask at this index is enabled.
        enabled = ((ATModuleRfidUhfATM) mModule).getMask6cUsed(index) > 0;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6cEnabled(%d) - Failed to get mask 6c enabled [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6cEnabled(%d) - [%s]", index, enabled);
    return enabled;
  }

  /**
   * Sends 1 when enabled and 0 otherwise, matching the getter's above-0 test.
   */
  @Override
  public void setSelectMask6cEnabled(int index, boolean enabled) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set mask 6c enabled to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMask6cUsed(index, enabled ? 1 : 0);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6cEnabled(%d, %s) - Failed to set mask 6c enabled [%s]", index, enabled, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6cEnabled(%d, %s)", index, enabled);
  }

  /**
   * Maps the module's target code with Mask6cTarget.valueOf. SL is only an initial value.
   */
  @Override
  public Mask6cTarget getSelectMask6cTarget(int index) throws ATException {
    Mask6cTarget target = Mask6cTarget.SL;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c target from rfid module
      //------------------------------------------------------------------------
      try {
        target = Mask6cTarget.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cTarget(index));
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6cTarget(%d) - Failed to get mask 6c target [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6cTarget(%d) - [%s]", index, target);
    return target;
  }

  /**
   * Sends the target's code for the given mask index.
   */
  @Override
  public void setSelectMask6cTarget(int index, Mask6cTarget target) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set mask 6c target to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMask6cTarget(index, target.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6cTarget(%d, %s) - Failed to set mask 6c target [%s]", index, target, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6cTarget(%d, %s)", index, target);
  }

  /**
   * Maps the module's action code with Mask6cAction.valueOf. AB is only an initial value.
   */
  @Override
  public Mask6cAction getSelectMask6cAction(int index) throws ATException {
    Mask6cAction action = Mask6cAction.AB;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c action from rfid module
      //------------------------------------------------------------------------
      try {
        action = Mask6cAction.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cAction(index));
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6cAction(%d) - Failed to get mask 6c action [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6cAction(%d) - [%s]", index, action);
    return action;
  }

  /**
   * Sends the action's code for the given mask index.
   */
  @Override
  public void setSelectMask6cAction(int index, Mask6cAction action) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set mask 6c action to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMask6cAction(index, action.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6cAction(%d, %s) - Failed to set mask 6c action [%s]", index, action, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6cAction(%d, %s)", index, action);
  }

  /**
   * Maps the module's bank code with BankType.valueOf, then reports Reserved as EPC. This matches
   * the setter, which never sends Reserved.
   */
  @Override
  public BankType getSelectMask6cBank(int index) throws ATException {
    BankType bank = BankType.EPC;

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c bank from rfid module
      //------------------------------------------------------------------------
      try {
        bank = BankType.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cBank(index));
        // The mapping happens inside the try, so a Reserved answer can never reach the caller or
        // the log.
        if (bank == BankType.Reserved) bank = BankType.EPC;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6cBank(%d) - Failed to get mask 6c bank [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6cBank(%d) - [%s]", index, bank);
    return bank;
  }

  @Override
  public void setSelectMask6cBank(int index, BankType bank) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set mask 6c bank to rfid module
      //------------------------------------------------------------------------
      if (bank == BankType.Reserved) {
        // Reserved is replaced by EPC before sending, so no mask can be placed on the Reserved
        // bank through this class, and the log shows EPC.
        bank = BankType.EPC;
      }

      try {
        ((ATModuleRfidUhfATM) mModule).setMask6cBank(index, bank.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6cBank(%d, %s) - Failed to set mask 6c bank [%s]", index, bank, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6cBank(%d, %s)", index, bank);
  }

  /**
   * The offset is read fresh for the given index. The setter below sends it unchecked.
   */
  @Override
  public int getSelectMask6cOffset(int index) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int offset;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c offset from rfid module
      //------------------------------------------------------------------------
      try {
        offset = ((ATModuleRfidUhfATM) mModule).getMask6cOffset(index);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6cOffset(%d) - Failed to get mask 6c offset [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6cOffset(%d) - [%d]", index, offset);
    return offset;
  }

  @Override
  public void setSelectMask6cOffset(int index, int offset) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set mask 6c offset to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMask6cOffset(index, offset);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6cOffset(%d, %d) - Failed to set mask 6c offset [%s]", index, offset, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6cOffset(%d, %d)", index, offset);
  }

  /**
   * Wraps the module's pattern pair, a string and an integer, in a Mask6cPattern.
   */
  @Override
  public Mask6cPattern getSelectMask6cPattern(int index) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    Mask6cPattern pattern;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c pattern from rfid module
      //------------------------------------------------------------------------
      try {
        pattern = new Mask6cPattern(((ATModuleRfidUhfATM) mModule).getMask6cPattern(index));
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6cPattern(%d) - Failed to get mack 6c pattern [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6cPattern(%d) - [%s]", index, pattern);
    return pattern;
  }

  /**
   * Sends the pattern string and its length to the module as two separate values taken from the
   * Mask6cPattern.
   */
  @Override
  public void setSelectMask6cPattern(int index, Mask6cPattern pattern) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set mask 6c pattern to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setMask6cPattern(index, pattern.getPattern(), pattern.getLength());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6cPattern(%d, [%s]) - Failed to set mask 6c pattern [%s]", index, pattern, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6cPattern(%d, [%s])", index, pattern);
  }

  /**
   * Reads all six parts of a select mask in a fixed order (used, target, action, bank, offset,
   * pattern) under one lock, so no other module call through this class can change the mask
   * between the reads. The first failure aborts, and nothing partial is returned.
   */
  @Override
  public SelectMask6cParam getSelectMask6c(int index) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    SelectMask6cParam param;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get mask 6c used from rfid module
      //------------------------------------------------------------------------
      boolean used;
      try {
        // Same above-0 test as getSelectMask6cEnabled.
        used = ((ATModuleRfidUhfATM) mModule).getMask6cUsed(index) > 0;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6c(%d) - Failed to get mask 6c used [%s]", index, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 3. Get mask 6c target from rfid module
      //------------------------------------------------------------------------
      Mask6cTarget target;
      try {
        target = Mask6cTarget.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cTarget(index));
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6c(%d) - Failed to get mask 6c target [%s]", index, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 4. Get mask 6c action from rfid module
      //------------------------------------------------------------------------
      Mask6cAction action;
      try {
        action = Mask6cAction.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cAction(index));
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6c(%d) - Failed to get mask 6c action [%s]", index, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 5. Get mask 6c bank from rfid module
      //------------------------------------------------------------------------
      BankType bank;
      try {
        bank = BankType.valueOf(((ATModuleRfidUhfATM) mModule).getMask6cBank(index));
        // Same Reserved-to-EPC mapping as getSelectMask6cBank.
        if (bank == BankType.Reserved) bank = BankType.EPC;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6c(%d) - Failed to get mask 6c bank [%s]", index, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 6. Get mask 6c offset from rfid module
      //------------------------------------------------------------------------
      int offset;
      try {
        offset = ((ATModuleRfidUhfATM) mModule).getMask6cOffset(index);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6c(%d) - Failed to get mask 6c offset [%s]", index, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 7. Get mask 6c pattern from rfid module
      //------------------------------------------------------------------------
      Pair<String, Integer> pattern;
      try {
        pattern = ((ATModuleRfidUhfATM) mModule).getMask6cPattern(index);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getSelectMask6c(%d) - Failed to get mask 6c pattern [%s]", index, mReader.getLastError());
        throw e;
      }

      // The error is reset only after all six reads have succeeded.
      mReader.resetError();
      param = new SelectMask6cParam(used, target, action, bank, offset, pattern);
    }

    ATLog.i(TAG, INFO, "INFO. getSelectMask6c(%d) - [%s]", index, param);
    return param;
  }

  /**
   * Writes the six parts in the same order that getSelectMask6c reads them. A failure stops at
   * that step and does not undo the parts already written, so the module can then hold a mix of
   * old and new values.
   */
  @Override
  public void setSelectMask6c(int index, SelectMask6cParam param) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      // Cast once and reused for all six writes.
      ATModuleRfidUhfATM module = (ATModuleRfidUhfATM) mModule;

      //------------------------------------------------------------------------
      // 2. Set mask 6c used to rfid module
      //------------------------------------------------------------------------
      try {
        module.setMask6cUsed(index, param.isUsed() ? 1 : 0);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c used [%s]", index, param, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 3. Set mask 6c target to rfid module
      //------------------------------------------------------------------------
      try {
        module.setMask6cTarget(index, param.getTarget().getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c target [%s]", index, param, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 4. Set mask 6c action to rfid module
      //------------------------------------------------------------------------
      try {
        module.setMask6cAction(index, param.getAction().getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c action [%s]", index, param, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 5. Set mask 6c bank to rfid module
      //------------------------------------------------------------------------
      try {
        // The replacement uses a local variable, so param keeps its Reserved bank while the module
        // receives EPC.
        BankType bank = param.getBank();
        if (bank == BankType.Reserved) {
          bank = BankType.EPC;
        }

        module.setMask6cBank(index, bank.getCode());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c bank [%s]", index, param, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 6. Set mask 6c offset to rfid module
      //------------------------------------------------------------------------
      try {
        module.setMask6cOffset(index, param.getOffset());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c offset [%s]", index, param, mReader.getLastError());
        throw e;
      }

      //------------------------------------------------------------------------
      // 7. Set mask 6c pattern to rfid module
      //------------------------------------------------------------------------
      try {
        module.setMask6cPattern(index, param.getPattern(), param.getLength());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setSelectMask6c(%d, [%s]) - Failed to set mask 6c pattern [%s]", index, param, mReader.getLastError());
        throw e;
      }

      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setSelectMask6c(%d, [%s])", index, param);
  }

  /**
   * Number of EPC masks held by the module, read fresh on each call.
   */
  @Override
  public int getEpcMaskCount() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int count;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get epc mask count from rfid module
      //------------------------------------------------------------------------
      try {
        count = ((ATModuleRfidUhfATM) mModule).getEpcMaskCount();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getEpcMaskCount() - Failed to get rfid version [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getEpcMaskCount() - [%d]", count);
    return count;
  }

  /**
   * Returns true when the module's match-mode value is above 0. The setter below sends 1 or 0.
   */
  @Override
  public boolean getEpcMaskMatchMode() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    boolean enabled;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get epc mask match mode from rfid module
      //------------------------------------------------------------------------
      try {
        enabled = ((ATModuleRfidUhfATM) mModule).getEpcMaskMatchMode() > 0;
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getEpcMaskMatchMode() - Failed to get epc mask match mode [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getEpcMaskMatchMode() - [%s]", enabled);
    return enabled;
  }

  @Override
  public void setEpcMaskMatchMode(boolean enabled) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set epc mask match mode to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setEpcMaskMatchMode(enabled ? 1 : 0);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setEpcMaskMatchMode(%s) - Failed to set epc mask match mode [%s]", enabled, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setEpcMaskMatchMode(%s)", enabled);
  }

  /**
   * Sends the module's clear command for EPC masks in one call.
   */
  @Override
  public void clearEpcMask() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Clear epc mask on rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).clearEpcMask();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. clearEpcMask() - Failed to clear epc mask [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. clearEpcMask()");
  }

  /**
   * Passes offset, length and pattern to the module in that order. No index is given, unlike
   * getEpcMask.
   */
  @Override
  public void addEpcMask(EpcMaskParam param) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Add epc mask to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).addEpcMask(param.getOffset(), param.getLength(), param.getPattern());
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. addEpcMask([%s]) - Failed to add epc mask [%s]", param, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. addEpcMask([%s])", param);
  }

  /**
   * Reads one EPC mask by index. The index is not range-checked in this class.
   */
  @Override
  public EpcMaskParam getEpcMask(int index) throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    EpcMaskParam param;
    synchronized (mModule) {
      ArrayList<Object> res;
      //------------------------------------------------------------------------
      // 2. Get epc mask from rfid module
      //------------------------------------------------------------------------
      try {
        res = ((ATModuleRfidUhfATM) mModule).getEpcMask(index);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getEpcMask(%d) - Failed to get epc mask [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
      // The module returns an untyped list: entries 0 and 1 are unboxed as ints, entry 2 is cast
      // to String, and all three go to the EpcMaskParam constructor in list order. A shorter list
      // or entries of other types fail here with an unchecked exception, after the error has
      // already been reset.
      param = new EpcMaskParam((int) res.get(0), (int) res.get(1), (String) (res.get(2)));
    }

    ATLog.i(TAG, INFO, "INFO. getEpcMask(%d) - [%s]", index, param);
    return param;
  }

  /**
   * The current link profile is read fresh on each call.
   */
  @Override
  public int getCurrentLinkProfile() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int value;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get link profile from rfid module
      //------------------------------------------------------------------------
      try {
        value = ((ATModuleRfidUhfATM) mModule).getCurrentLinkProfile();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getCurrentLinkProfile() - Failed to get link profile [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getCurrentLinkProfile() - [%d]", value);
    return value;
  }

  @Override
  public void setCurrentLinkProfile(int index) throws ATException {
    // Only profiles 0 to 3 are accepted. A value such as 4 or -1 is refused with InvalidParameter
    // before the action state is checked and without setting the reader's last error.
    if (index < 0 || index > 3) {
      ResultCode result = ResultCode.InvalidParameter;
      ATLog.e(TAG, "ERROR. setDefaultLinkProfile(%d) - [%s]", index, result);
      throw new ATException(result);
    }

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set link profile to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setCurrentLinkProfile(index);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setCurrentLinkProfile(%d) - Failed to set link profile [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setCurrentLinkProfile(%d)", index);
  }

  /**
   * The default link profile is read fresh on each call.
   */
  @Override
  public int getDefaultLinkProfile() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    int value;
    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Get link profile from rfid module
      //------------------------------------------------------------------------
      try {
        value = ((ATModuleRfidUhfATM) mModule).getDefaultLinkProfile();
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. getDefaultLinkProfile() - Failed to get link profile [%s]", mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. getDefaultLinkProfile() - [%d]", value);
    return value;
  }

  @Override
  public void setDefaultLinkProfile(int index) throws ATException {
    // Same 0 to 3 range as setCurrentLinkProfile, also checked before assertAction.
    if (index < 0 || index > 3) {
      ResultCode result = ResultCode.InvalidParameter;
      ATLog.e(TAG, "ERROR. setDefaultLinkProfile(%d) - [%s]", index, result);
      throw new ATException(result);
    }

    //------------------------------------------------------------------------
    // 1. Check action state
    //------------------------------------------------------------------------
    assertAction();

    synchronized (mModule) {
      //------------------------------------------------------------------------
      // 2. Set link profile to rfid module
      //------------------------------------------------------------------------
      try {
        ((ATModuleRfidUhfATM) mModule).setDefaultLinkProfile(index);
      } catch (ATException e) {
        setException(e);
        ATLog.e(TAG, e, "ERROR. setDefaultLinkProfile(%d) - Failed to set link profile [%s]", index, mReader.getLastError());
        throw e;
      }
      mReader.resetError();
    }

    ATLog.i(TAG, INFO, "INFO. setDefaultLinkProfile(%d)", index);
  }

  /**************************************************************************************************
   * INTERFACE METHODS
   **************************************************************************************************/

  @Override
  public void onReadTag(String epc, Object params) {
    //------------------------------------------------------------------------
    // 1. Generate event arguments
    //------------------------------------------------------------------------
    mListeners.generateRfidUhfReadTag(this, epc, params);

    // The listeners are notified first. The log check skips building the message when INFO logging
    // is off, since this callback can run for every tag read.
    if (ATLog.isLogging(INFO)) {
      ATLog.i(TAG, INFO, "INFO. onReadTag([%s])", epc);
    }
  }

  /**
   * The module's ActionType is converted with ActionUtil.getAction before the listeners see it;
   * result, epc, data and params pass through unchanged.
   */
  @Override
  public void onAccessResult(ResultCode result, ActionType type, String epc, String data, Object params) {
    //------------------------------------------------------------------------
    // 1. Generate event arguments
    //------------------------------------------------------------------------
    mListeners.generateRfidUhfAccessResult(this, result, ActionUtil.getAction(type), epc, data, params);

    if (ATLog.isLogging(INFO)) {
      ATLog.i(TAG, INFO, "INFO. onAccessResult(%s, %s, [%s], [%s])", result, type, epc, data);
    }
  }

  /**
   * Forwards power gain changes to the listeners. mPowerRange is not touched, because it holds the
   * range, not the current power.
   */
  @Override
  public void onPowerGainChanged(int power, Object params) {
    //------------------------------------------------------------------------
    // 1. Generate event arguments
    //------------------------------------------------------------------------
    mListeners.generateRfidUhfPowerGainChangedEventArgs(this, power, params);

    if (ATLog.isLogging(INFO)) {
      ATLog.i(TAG, INFO, "INFO. onPowerGainChanged(%d)", power);
    }
  }

  /**************************************************************************************************
   * PROTECTED METHODS
   **************************************************************************************************/

  protected void assertModule() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check module object
    //------------------------------------------------------------------------
    if (mModule == null) {
      // Each failure stores its code on the reader before throwing, so callers that catch the
      // exception and return getLastError report the right reason.
      mReader.setLastError(ResultCode.InvalidModule);
      ATLog.e(TAG, "ERROR. assertModule() - Failed to invalid module object");
      throw new ATException(ResultCode.InvalidModule);
    }

    //------------------------------------------------------------------------
    // 2. Check module type
    //------------------------------------------------------------------------
    else if (mModule.getType() == ModuleRfidUhfType.None) {
      // A module whose type is None exists but is reported as NotSupported.
      mReader.setLastError(ResultCode.NotSupported);
      ATLog.e(TAG, "ERROR. assertModule() - Failed to not supported");
      throw new ATException(mReader.getLastError());
    }
  }

  /**
   * Every action-state guard in this class comes through here. Any action other than Stop,
   * including one set by setAction or inventory6c, makes it throw InOperation.
   */
  protected void assertAction() throws ATException {
    //------------------------------------------------------------------------
    // 1. Check module
    //------------------------------------------------------------------------
    assertModule();

    //------------------------------------------------------------------------
    // 2. Check action state
    //------------------------------------------------------------------------
    if (mReader.getAction() != ActionState.Stop) {
      // The code is stored on the reader as well as in the exception, which is what lets the
      // access methods return getLastError after catching this.
      mReader.setLastError(ResultCode.InOperation);
      ATLog.e(TAG, "ERROR. assertAction() - Failed to in operation");
      throw new ATException(mReader.getLastError());
    }
  }

  protected void setAction(ActionState action, String password) throws ATException {
    // Runs while the caller holds the mModule lock. The three module commands below run in this
    // order, and a failure in any one of them skips the rest.
    ATModuleRfidUhfATM module = (ATModuleRfidUhfATM) mModule;
    String key = StringUtil.getNull(password);

    //====================================================================================================
    // Get continuous mode
    //====================================================================================================
    try {
      // The mode has to be read before it is disabled below; otherwise mIsContinuousMode would
      // always hold off and checkError would always write back 0.
      mIsContinuousMode = module.getContinuousMode() > 0;
    } catch (ATException e) {
      // The first two failures call the reader's checkError, not this class's, so no restore of
      // continuous mode is attempted, and the action is still the Stop that assertAction required.
      mReader.setLastError(e.getCode());
      mReader.checkError();
      ATLog.e(TAG, e, "ERROR. setAction(%s, [%s]) - Failed to get continuous mode", action, "****");
      throw new ATException(mReader.getLastError());
    }

    //====================================================================================================
    // Disable continuous mode
    //====================================================================================================
    try {
      // Continuous mode is switched off for the access command and stays off after a successful
      // start.
      module.setContinuousMode(0);
    } catch (ATException e) {
      mReader.setLastError(e.getCode());
      mReader.checkError();
      ATLog.e(TAG, e, "ERROR. setAction(%s, [%s]) - Failed to disable continuous mode", action, "****");
      throw new ATException(mReader.getLastError());
    }

    //====================================================================================================
    // Set password
    //====================================================================================================
    try {
      module.setAccessPassword(key);
    } catch (ATException e) {
      mReader.setLastError(e.getCode());
      // By this point continuous mode has been disabled, so this failure goes through checkError.
      // That sets Stop and writes mIsContinuousMode back, and the thrown exception then carries
      // the resulting last error.
      checkError();
      ATLog.e(TAG, e, "ERROR. setAction(%s, [%s]) - Failed to set access password", action, "****");
      throw new ATException(mReader.getLastError());
    }

    // The reader is marked busy only after all three commands have succeeded, so a failure
    // anywhere above leaves the action at Stop.
    mReader.setAction(action);
  }

  /**
   * This puts the action back to Stop, restores the continuous mode that setAction saved, then
   * lets the reader check the error. If the restore itself fails, its error replaces the one that
   * triggered this call.
   */
  protected ResultCode checkError() {
    // Setting Stop first means the reader accepts new operations again even when the restore below
    // fails.
    mReader.setAction(ActionState.Stop);
    try {
      ((ATModuleRfidUhfATM) mModule).setContinuousMode(mIsContinuousMode ? 1 : 0);
    } catch (ATException e) {
      // On a failed restore, the restore's code overwrites the caller's error before the reader
      // checks it.
      mReader.setLastError(e.getCode());
      mReader.checkError();
      ATLog.e(TAG, e, "ERROR. checkError() - Failed to restore continuous mode");
      return mReader.getLastError();
    }

    // On success, the caller's error stays as the last error and is what the access method
    // returns.
    mReader.checkError();
    return mReader.getLastError();
  }

  /**
   * Shared failure path for the getters and setters. It leaves the action state and continuous
   * mode alone, because those methods never change either of them.
   */
  protected void setException(ATException e) {
    //------------------------------------------------------------------------
    // 1. Record the error and let the reader check it
    //------------------------------------------------------------------------
    mReader.setLastError(e.getCode());
    mReader.checkError();
  }
}
