// Stand-in for the Bluetooth RFID reader device, for runs and tests on this machine (see the class comment).
package stubs.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ellevio.lib.atx88.types.DeviceOptionType;
import com.ellevio.lib.types.ResultCode;

import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the RFID reader device (a UHF handheld on Bluetooth SPP), for runs and tests on this
 * machine. It sits on the far end of the socket that ATransportBluetooth opens (ShadowStandInDevice
 * hands it the socket's pipes) and answers the library's frames ('~' cmd sub data CR LF): gets and
 * sets from the parameters it stores, module info for a UHF reader (and a barcode module when told),
 * inventory of the tags it holds, and read, write, lock and kill on their memory.
 */
public class StandInReader {

	static final Map<String, StandInReader> READERS = new ConcurrentHashMap<>();

	public final String name, address;
	private final Map<String, String> params = new ConcurrentHashMap<>();
	private final List<Tag> tags = new CopyOnWriteArrayList<>();
	private final Map<String, Integer> fails = new ConcurrentHashMap<>();
	private final Set<String> muted = ConcurrentHashMap.newKeySet();
	private volatile BlockingQueue<String> out = new LinkedBlockingQueue<>();
	private volatile PipedInputStream in;
	private volatile Thread inventory;
	private int barcodeType;
	private String barcode;

	/** A tag's memory banks as hex text: reserved (kill + access password), EPC (CRC, PC, EPC), TID, user. */
	private static class Tag {
		final String[] bank = new String[4];
		int lock;

		/** PC and EPC as a tag report carries them: the PC word gives the EPC length in words. */
		String epc() {
			return bank[1].substring(4, 8 + 4 * ((Integer.parseInt(bank[1].substring(4, 8), 16) >> 11) & 0x1F));
		}
	}

	public StandInReader() {
		this("AT188N-StandIn", "00:11:22:33:44:55");
	}

	public StandInReader(String name, String address) {
		this.name = name;
		this.address = address;
		String[] kv = {"v", "AT188N 1.0.0", "S", "AT188N0000001", "dF", "5A3C", "k", "0", "c", "1", "8", "0", "a", "5,30",
				"p", "30", "g", "0", "2", "400", "0", "100", "w", "00000000", "e", "4"};
		for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
		READERS.put(address, this);
	}

	/** Pairs the reader with the default adapter (enabled, bonded), so a device list shows it and the app can connect. */
	public static BluetoothDevice pairWithAdapter(StandInReader reader) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadow = shadowOf(adapter);
		shadow.setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(reader.address);
		shadowOf(device).setName(reader.name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadow.setBondedDevices(new HashSet<>(Collections.singletonList(device)));
		return device;
	}

	/** Holds a tag with EPC epc (hex, whole words) and default memory: zero passwords, a TID from the EPC, 8 user words. */
	public StandInReader addTag(String epc) {
		return addTag(epc, "0000000000000000", "E2801160" + String.format("%16s", epc).replace(' ', '0').substring(0, 16), "00000000000000000000000000000000");
	}

	/** Holds a tag with the given memory, each bank as hex text. */
	public StandInReader addTag(String epc, String reserved, String tid, String user) {
		Tag tag = new Tag();
		tag.bank[0] = reserved;
		tag.bank[1] = String.format("0000%04X", (epc.length() / 4) << 11) + epc;
		tag.bank[2] = tid;
		tag.bank[3] = user;
		tags.add(tag);
		return this;
	}

	/** Gives this reader a barcode module of that module-info type (11 to 14) whose decode reports barcode. */
	public void setBarcode(int type, String barcode) {
		barcodeType = type;
		this.barcode = barcode;
	}

	/** The next request cmd sub (e.g. 'r','p') is answered with this result code and no data. */
	public void failNext(char cmd, char sub, int code) {
		fails.put("" + cmd + sub, code);
	}

	/** The next request cmd sub gets no answer at all. */
	public void muteNext(char cmd, char sub) {
		muted.add("" + cmd + sub);
	}

	/** Reports the trigger key pressed; with the key action on ('k' set to 1) it inventories while the key is held. */
	public void pressTrigger() {
		send("eB0,1");
		if (!"0".equals(params.get("k"))) startInventory();
	}

	public void releaseTrigger() {
		send("eB0,0");
		if (stopInventory()) send("As0000");
	}

	/** Serves one socket: reads the host's frames from fromHost and writes replies to toHost until the host closes it. */
	void attach(PipedInputStream fromHost, PipedOutputStream toHost) {
		PipedInputStream old = in;
		if (old != null) try { old.close(); } catch (IOException e) { }
		BlockingQueue<String> queue = new LinkedBlockingQueue<>();
		out = queue;
		in = fromHost;
		Thread writer = new Thread(() -> {
			try {
				// One long-lived writer thread, so the host's reads never see a dead write end.
				for (String f; !(f = queue.take()).isEmpty(); ) {
					toHost.write(("~" + f + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
					toHost.flush();
				}
				toHost.close();
			} catch (IOException | InterruptedException e) { }
		}, "StandInReader-out");
		Thread reader = new Thread(() -> {
			StringBuilder buf = new StringBuilder();
			byte[] b = new byte[1024];
			while (true) {
				int n;
				try {
					n = fromHost.read(b);
				} catch (IOException e) {
					// The host writes from short-lived threads; when the last one has ended, an idle
					// read says "Write end dead" or "Pipe broken" until the next write comes.
					if ("Pipe closed".equals(e.getMessage())) break;
					sleep(5);
					continue;
				}
				if (n < 0) break;
				buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
				for (int s, e; (s = buf.indexOf("~")) >= 0 && (e = buf.indexOf("\r\n", s)) > 0; buf.delete(0, e + 2)) {
					if (e - s > 2) handle(buf.charAt(s + 1), buf.charAt(s + 2), buf.substring(s + 3, e));
				}
			}
			stopInventory();
			queue.add("");
		}, "StandInReader-in");
		writer.setDaemon(true);
		reader.setDaemon(true);
		writer.start();
		reader.start();
	}

	private void handle(char cmd, char sub, String data) {
		String key = "" + cmd + sub;
		if (muted.remove(key)) return;
		Integer code = fails.remove(key);
		if (code != null) {
			send(String.format(Locale.US, "%c%c%04X", Character.toUpperCase(cmd), sub, code));
			return;
		}
		switch (cmd) {
			case 'r':
				String value = sub == 'H' ? barcodeParams(data) : params.get(sub + data);
				send("R" + sub + "0000" + (value == null ? "0" : value));
				break;
			case 'w':
				params.put("" + sub, data);
				if (data.indexOf(',') > 0) params.put(sub + data.substring(0, data.indexOf(',')), data);
				for (int i = 0; sub == 'H' && i + 1 < data.length(); i += 2) params.put("H" + data.charAt(i), "" + data.charAt(i + 1));
				// an extended parameter ('&' "name,value") is answered with its name
				send("W" + sub + "0000" + (sub == '&' ? data.split(",")[0] : ""));
				break;
			case 'd':
				send("D" + sub + "0000" + (sub == '1' ? Integer.toHexString(module(data)) : params.getOrDefault("d" + sub, "")));
				break;
			case 'a':
				action(sub, data);
				break;
			default:
				send(Character.toUpperCase(cmd) + "" + sub + "0000");
		}
	}

	/** Barcode module parameters: the (number, value) byte pairs asked for, after a length byte. */
	private String barcodeParams(String numbers) {
		StringBuilder b = new StringBuilder();
		for (char c : numbers.toCharArray()) b.append(c).append(params.getOrDefault("H" + c, "\0"));
		return (char) b.length() + b.toString();
	}

	/** Answers a module info query "config <type>=?": a UHF module, and the barcode module if it has one. */
	private int module(String query) {
		if (query.equals("config " + DeviceOptionType.RFID_UHF.getType() + "=?")) return 2;
		return query.equals("config " + DeviceOptionType.Barcode2D.getType() + "=?") ? barcodeType : 0;
	}

	private void action(char sub, String data) {
		switch (sub) {
			case 'f':
				startInventory();
				break;
			case 's':
				stopInventory();
				send("As0000");
				break;
			case 'r':
			case 'w':
			case 'l':
			case 'p':
			case 'k':
				access(sub, data);
				send("As0000");
				break;
			case 'd':
				if (barcodeType != 0) send("eC" + barcode);
				send("As0000");
				break;
			default:
				send("A" + sub + "0000");
		}
	}

	/** Runs a memory action on the first tag held, if any, and reports its result as an access event 'eA'. */
	private void access(char op, String data) {
		if (tags.isEmpty()) return;
		Tag tag = tags.get(0);
		String epc = tag.epc(), result = "";
		ResultCode code = ResultCode.NoError;
		try {
			result = access(tag, op, data.split(","));
		} catch (IllegalStateException e) {
			code = ResultCode.InvalidParameter; // wrong password
		} catch (RuntimeException e) {
			code = ResultCode.OutOfRange;
		}
		send(String.format(Locale.US, "eA%04X,%c,%s%s%s", code.getCode(), op, epc, rssi(), result.isEmpty() ? "" : "," + result));
	}

	/** Reads ("bank,offset,length", words in hex), writes ("bank,offset,count,word..."), locks ("lock,mask") or kills ("password"). */
	private String access(Tag tag, char op, String[] p) {
		// The access password that the host set last puts the tag in the secured state.
		boolean open = params.get("w").equalsIgnoreCase(tag.bank[0].substring(8, 16));
		if (op == 'k') {
			if (!p[0].equalsIgnoreCase(tag.bank[0].substring(0, 8)) || p[0].matches("0+")) throw new IllegalStateException();
			tags.remove(tag);
			return "";
		}
		if (op == 'l' || op == 'p') {
			if (!open) throw new IllegalStateException();
			int lock = Integer.parseInt(p[0], 16), mask = Integer.parseInt(p[1], 16);
			tag.lock = tag.lock & ~mask | lock & mask;
			return "";
		}
		int bank = Integer.parseInt(p[0]), offset = 4 * Integer.parseInt(p[1], 16);
		String mem = tag.bank[bank];
		// Lock bits: kill password 9, access password 7, EPC 5, TID 3, user 1. A locked password
		// is neither read nor written, a locked bank not written, unless the tag is secured.
		int bit = bank == 0 ? (offset < 8 ? 9 : 7) : 7 - 2 * bank;
		if ((tag.lock >> bit & 1) != 0 && !open && (op == 'w' || bank == 0)) throw new IllegalStateException();
		if (op == 'r') {
			int length = 4 * Integer.parseInt(p[2], 16);
			return mem.substring(offset, length == 0 ? mem.length() : offset + length);
		}
		String words = String.join("", Arrays.asList(p).subList(3, p.length));
		tag.bank[bank] = mem.substring(0, offset) + words + mem.substring(offset + words.length());
		return "";
	}

	/** The RSSI (tenths of dBm) and phase fields that tag reports carry while RSSI reporting ('8') is on. */
	private String rssi() {
		return "0".equals(params.get("8")) ? "" : String.format(Locale.US, ",%04X,%04X", -550 & 0xFFFF, 0x10);
	}

	private synchronized void startInventory() {
		if (inventory != null) return;
		send("Af0000");
		inventory = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Tag tag : tags) send("eT" + tag.epc() + rssi());
				if (!sleep(100)) break;
			}
		}, "StandInReader-inventory");
		inventory.setDaemon(true);
		inventory.start();
	}

	/** Ends the inventory, if one runs, once its last report is queued; says whether one ran. */
	private synchronized boolean stopInventory() {
		Thread t = inventory;
		if (t == null) return false;
		t.interrupt();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		inventory = null;
		return true;
	}

	private void send(String frame) {
		out.add(frame);
	}

	private static boolean sleep(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
