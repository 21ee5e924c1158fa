/*
 * Supplies German translations as a ResourceBundle whose entries live in one static string array
 * instead of a map. The static block puts each English key in an even slot and its German text in
 * the next odd slot, at positions set by the key's hash. handleGetObject recomputes the same probe
 * sequence to find a key, and getKeys walks the even slots in order. A lookup that misses returns
 * null, so the standard ResourceBundle machinery can fall back to the parent bundle.
 */
package melvotra;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Extends ResourceBundle directly, so it must provide handleGetObject and getKeys itself. All
 * instances share the table, and after class initialisation it is only read.
 */
public class MelvotraIntl_de extends ResourceBundle {

	// keys and translations are stored in an open-addressed table probed by double hashing
	public Object handleGetObject (String key) throws MissingResourceException {
		// String.hashCode is fixed by the Java specification, so the slot positions written into
		// the static block stay valid on every JVM.
		int hash = key.hashCode ();
		// Masking with 0x7fffffff clears the sign bit, so a negative hashCode still gives a
		// non-negative remainder. Because % binds tighter than <<, index is (hash mod 347) times
		// 2, an even key slot from 0 to 692.
		int index = (hash & 0x7fffffff) % 347 << 1;

		String obj = table[index];
		// A null home slot means no key with this hash was ever stored, so the search stops.
		// Returning null lets ResourceBundle.getObject try the parent bundle and throw
		// MissingResourceException if none has the key.
		if (obj == null) {
			return null;
		}
		// Keys sit at even indexes and translations at index + 1, so a match returns the
		// neighbouring odd slot.
		if (key.equals (obj)) return table[index + 1];

		// The step is ((hash mod 345) + 1) times 2, an even value from 2 to 690, so probing only
		// lands on key slots. Since 347 is prime and the step in pair units is 1 to 345, every
		// pair is visited before the sequence repeats. Example: a masked hash of 1000 gives home
		// index (1000 mod 347 = 306) * 2 = 612 and step (1000 mod 345 = 310, plus 1 = 311) * 2 =
		// 622, so the next probe is 612 + 622 - 694 = 540.
		int sec_hash = (hash & 0x7fffffff) % 345 + 1 << 1;
		// The loop ends only on a match or a null slot. The table leaves many pairs empty, so a
		// missing key reaches a null before the sequence cycles.
		while (true) {
			index += sec_hash;
			// One subtraction is enough to wrap, because both index and step are below 694.
			if (index >= 694) index -= 694;
			obj = table[index];
			if (obj == null) {
				return null;
			}
			if (key.equals (obj)) return table[index + 1];
		}
	}

	/**
	 * Lists only the keys stored in this table, in slot order; keys of a parent bundle are not
	 * included.
	 */
	public Enumeration getKeys () {
		return new Enumeration () {
			// idx always points at the next occupied key slot, or at 694 once the table is used
			// up. The initializer block moves it to the first occupied slot, so hasMoreElements is
			// right before the first nextElement call.
			private int idx = 0;

			{
				while (idx < 694 && table[idx] == null) idx += 2;
			}

			public boolean hasMoreElements () { return idx < 694; }

			public Object nextElement () {
				Object key = table[idx];

				// Steps by two to skip translation slots, stopping at the next occupied key slot;
				// the current key is captured first, so it is the one returned.
				do idx += 2; while (idx < 694 && table[idx] == null);

				return key;
			}
		};
	}

	/**
	 * Exposes the inherited parent field, which ResourceBundle.getBundle sets to the next bundle
	 * in the fallback chain.
	 */
	public ResourceBundle getParent () { return parent; }

	/**
	 * 347 key/translation pairs' worth of slots. The size must agree with the 694, 347 and 345
	 * constants in the probing code, and resizing means placing every entry again.
	 */
	private static final String[] table = new String[694];

	static {
	// Each pair sits at the first free even slot on its key's probe path. To add a key, compute
	// its home index and step as handleGetObject does and take the first null even slot along that
	// path. Removing a pair can hide keys whose path runs through its slot, because a null ends
	// the search.
	table[0] = "";
	table[1] = "Project-Id-Version: EltaBex Application Library (2011)\nPOT-Creation-Date: 2011-11-03 11:57-0500\nPO-Revision-Date: YYYY-mm-DD HH:MM+ZZZZ\nLanguage-Team: German\nMIME-Version: 1.0\nContent-Type: text/plain; charset=UTF-8\nContent-Transfer-Encoding: 8bit\nPlural-Forms: nplurals=2; plural=(n!=1);\n";
	// Keys are matched with String.equals, so case, punctuation and spacing all belong to the key.
	table[6] = "Enter Password";
	table[7] = "Kennwort eingeben";
	table[14] = "Remove Row";
	table[15] = "Zeile entfernen";
	table[16] = "Copy";
	table[17] = "Kopieren";
	table[22] = "Password:";
	table[23] = "Passwort:";
	table[30] = "Tool Properties";
	table[31] = "Werkzeugeigenschaften";
	table[34] = "Time-Limited";
	table[35] = "Zeit abgelaufen";
	table[42] = "Licensed";
	table[43] = "Lizenzierd";
	table[44] = "None";
	table[45] = "Keine";
	table[48] = "Registration Successful.";
	table[49] = "Registrierung erfolgreich";
	table[52] = "The entry ";
	table[53] = "Die Eingabe ";
	table[60] = "Action Taken";
	table[61] = "Aktion durchführen";
	table[66] = "All Supported Types";
	table[67] = "Alle unterstützten Typen";
	table[72] = "Help";
	table[73] = "Hilfe";
	table[76] = "Licensed (Waiting in Queue)";
	table[77] = "Lizenzierung (Warteschlange)";
	table[96] = "Column \"%s\", Row %d";
	table[97] = "Spalte \"%s\", Zeile %d";
	table[100] = "Blue";
	table[101] = "Blau";
	table[102] = "Runs licensed";
	table[103] = "läuft lizenziert";
	table[104] = "[%d] Registration key not found.";
	table[105] = "[%d] Regestrierungschlüssel nicht gefunden.";
	table[120] = "Cancel";
	table[121] = "Abbrechen";
	table[122] = "Activation Method";
	table[123] = "Aktivierungsmethode";
	table[124] = "Thank You";
	table[125] = "Danke schön";
	table[132] = "Save to File";
	table[133] = "In Datei speichern";
	table[136] = "Checking for License...";
	table[137] = "Lizenz wird überprüft";
	// Positional specifiers such as %1$s let a translation reorder its arguments while the callers
	// pass them unchanged.
	table[146] = "Usage: %1$s, %2$s\n";
	table[147] = "Benutzt: %1$s, %2$s\n";
	table[150] = "File is read-only. Please choose another file name.";
	table[151] = "Datei ist schreibgeschützt. Bitte wählen Sie eine anderen Datei Namen.";
	table[154] = "Welcome";
	table[155] = "Willkommen";
	table[156] = "Sliders";
	table[157] = "Reiter";
	table[160] = "Can't find selected file. Please select an existing file.";
	table[161] = "Gewählte Datei kann nicht gefunden werden. Bitte wählen Sie eine vorhandende Datei aus.";
	table[162] = "[%d] Database Error - Unable to add \"issued\" record.";
	table[163] = "[%d] Datenbank Fehler - Datensatz kann nicht hinzugefügt werden";
	table[164] = "%s is not Licensed and will close.";
	table[165] = "%s ist nicht lizensiert und wird beendet.";
	table[168] = "Undo %s";
	table[169] = "Rückgängig %s";
	// The trailing space is part of the key, so a lookup of the bare symbol without it misses.
	table[172] = ">= ";
	table[173] = ">= ";
	table[178] = "unknown error";
	table[179] = "Unbekannter Fehler";
	table[180] = "%s (Unlicensed)";
	table[181] = "%s (unlizenziert)";
	table[184] = "Illegal Characters";
	table[185] = "ungültige Zeichen";
	table[188] = "Runs used";
	table[189] = "Durchläufe genutzt";
	table[190] = "OK";
	table[191] = "OK";
	table[206] = "Move Down";
	table[207] = "nach unten";
	table[210] = "Authorization Error";
	table[211] = "Registrierungsfehler";
	table[220] = "License Location:";
	table[221] = "Lizenzlokation:";
	table[224] = "MPI requires a non-blank password.";
	table[225] = "Das Passwort für MPI darf kein Leerzeichen enthalten";
	table[228] = "Local License";
	table[229] = "Lokale Lizenz";
	table[230] = "For additional information, please contact Thunderhead Engineering.\n";
	table[231] = "Für weitere Informationen kontktieren Sie bitte Example Software\n";
	table[234] = "Progress";
	table[235] = "Fortschritt";
	table[236] = "Cut";
	table[237] = "ausschneiden";
	table[240] = "Remove License";
	table[241] = "Lizenz entfernen";
	table[242] = "[%d] Unknown Error";
	table[243] = "[%d] unbekannter Fehler";
	table[262] = "Directory does not exist";
	table[263] = "Datenverzeichnis existiert nicht";
	table[270] = "Paste";
	table[271] = "einfügen";
	table[272] = "Kill License";
	table[273] = "Lizenz zerstören";
	table[278] = "Undo";
	table[279] = "Rückgängig machen";
	table[280] = "5-Day Grace Period\nPlease register to activate 30-Day Trial";
	table[281] = "5 Tage Retslaufzeit - bitte regestrieren Sie sich für einen 30 tägigen Testversion";
	table[282] = "Red";
	table[283] = "Rot";
	table[284] = "Are you sure you want to terminate this license and Exit?";
	table[285] = "Sind sie sich sicher, das Sie die Lizenz entfernen möchten und die Anwendung beendet wird.";
	table[286] = "<= ";
	table[287] = "<= ";
	table[296] = "Important";
	table[297] = "Wichtig";
	table[298] = "Server:";
	table[299] = "Server:";
	table[300] = "Error: Blank value in cell, [%s].";
	table[301] = "Fehler: Kein Wert in Zelle, [%s]";
	table[304] = "Port:";
	table[305] = "Port:";
	table[306] = "Authorization Successful";
	table[307] = "Registrierung erfolgreich";
	table[310] = "Details";
	table[311] = "Details";
	table[314] = "Paste Warning";
	table[315] = "Eingabefehler";
	table[318] = "Days used";
	table[319] = "Tage benutzt";
	table[324] = "[%d] Floating license must be installed manually.";
	table[325] = "[%d] Floating license must be installed manually.";
	table[332] = "File already exists. Overwrite?";
	table[333] = "Datei existiert bereits. Überschreiben?";
	table[336] = "Insert Row";
	table[337] = "Zeile einfügen";
	table[338] = "Online Authorization Failed";
	table[339] = "Online Registrierung fehlgeschlagen";
	table[340] = "The copied values could not be pasted into the following cells:";
	table[341] = "Die kopierten Werte können nicht in die folgenden Zellen eingefügt werden:";
	table[352] = "Error removing license";
	table[353] = "Fehler beim entfernen der Lizenz";
	table[354] = "Could not create path";
	table[355] = "Pfad konnte nicht angelegt werden";
	table[360] = "Days Remaining: %s\n";
	table[361] = "Tage verbleibend: %s\n";
	table[362] = "Read-only";
	table[363] = "schreibgeschützt";
	table[366] = "[%d] Connection timed out";
	table[367] = "[%d] Verbindungszeitabbruch";
	table[372] = "Lost floating license -- closing program.";
	table[373] = "Floating Lizenz nicht erreichbar - Programm wird beendet.";
	table[374] = "Authorization Failed";
	table[375] = "Registrierung fehlgeschlagen";
	table[380] = "Incompatible unit: %s";
	table[381] = "Inkompatible Einheit: %s";
	table[390] = "Apply";
	table[391] = "Bestätigen";
	table[396] = "License Files";
	table[397] = "Lizensdateien";
	table[402] = "30-Day Trial Period";
	table[403] = "30 Tage Testzeitraum";
	table[410] = "Invalid value in cell, [%s].";
	table[411] = "ungültiger Wert in dieser Zelle";
	table[416] = "is invalid.";
	table[417] = "ist ungültig";
	table[420] = "Column %1$d, Row %2$d";
	table[421] = "Spalte %1d, Zeile %2d";
	table[422] = "integer";
	table[423] = "Ganzzahl";
	table[428] = "Redo %s";
	table[429] = "Wiederholen %s";
	table[432] = "Status:";
	table[433] = "Status:";
	table[434] = "Not Licensed";
	table[435] = "Nicht lizenziert";
	table[438] = "> ";
	table[439] = "> ";
	table[446] = "License Copy Error";
	table[447] = "Fehler beim kopieren der Lizenz";
	table[448] = "%s must be %s";
	table[449] = "%s muss %s sein";
	table[450] = "Days Remaining: %s";
	table[451] = "Tage verbleibend :%s";
	table[452] = "License Server";
	table[453] = "Lizensserver";
	table[454] = "The entry \"%1$s\" is out of range. \nPlease enter %2$s.";
	table[455] = "Die Eingabe \"%1$s\" ist nicht zulässig. Bitte geben Sie %2$s ein.";
	table[464] = "Key:";
	table[465] = "Key:";
	table[468] = "%s License";
	table[469] = "%s Lizenz";
	table[472] = "An unknown error ocurred running mpiexec:%n%s";
	table[473] = "Ein unbekannter Fehler trat beim ausführen von mpiexe:%n%s auf";
	table[476] = "Couldn't Kill License";
	table[477] = "Lizenz kann nicht gelöscht werden";
	table[482] = "Unable to communicate with license server.";
	table[483] = "Es konnte keine Kommunikation zum Lizenzierungsserver hergestellt werden.";
	table[488] = "Runs-limited\nRuns used";
	table[489] = "Laufzeit begrenzt, Tage verbleibend";
	table[490] = "Activate";
	table[491] = "Aktivieren";
	table[492] = "The password you entered is invalid.";
	table[493] = "Fehlerhaftes Passwort.";
	table[496] = "Warning";
	table[497] = "Warnung";
	table[502] = "Alpha";
	table[503] = "alpha";
	table[506] = "unavailable";
	table[507] = "nicht verfügbar";
	table[512] = "[%d] Success";
	table[513] = "[%d] erfolgreich";
	table[518] = "The entry \"%1$s\" is invalid. \nPlease enter %2$s.";
	table[519] = "Der Eintrag \"%1$s\" ist ungültig. Bitte geben Sie %2$s. ein";
	table[520] = "Max Users";
	table[521] = "Maximale Benutzer";
	table[522] = "and";
	table[523] = "und";
	table[524] = "Site Code";
	table[525] = "Seitencode";
	table[526] = "Please enter a password for MPI to start processes on your computer.";
	table[527] = "Bitte geben Sie für die MPI Berechnung ein Passwort zum starten ein.";
	table[528] = "Online Activation";
	table[529] = "Online Aktivierung";
	table[530] = "Overwrite existing file?";
	table[531] = "Bestehende Datei überschreiben ?";
	table[532] = "Color";
	table[533] = "Farbe";
	table[534] = "Details:";
	table[535] = "Details:";
	table[544] = "Site Key";
	table[545] = "Seitenschlüssel";
	table[550] = "Runs limited";
	table[551] = "Laufzeit befristet";
	table[552] = "Online Authorization";
	table[553] = "Online Registrierung";
	table[558] = "Install License File...";
	table[559] = "Lizenzdatei installieren";
	// Different keys may share one translation; only the keys have to be unique.
	table[560] = "Days licensed";
	table[561] = "Tage lizenziert";
	table[562] = "Green";
	table[563] = "Grün";
	table[564] = "Could not create the specified path. Please enter a valid pathname where you have write access.";
	table[565] = "Der Pfad konnte nicht erstellt werden. Geben Sie bitte einen Pfad ein wo Sie Schreibrechte besitzen.";
	table[568] = "Confirmation Code";
	table[569] = "Code bestätigen";
	table[570] = "Move Up";
	table[571] = "nach oben";
	table[574] = "Couldn't Remove License";
	table[575] = "Lizenz konnte nicht entfernt werden";
	table[576] = "Invalid Entry";
	table[577] = "Ungültiger Eingabe";
	table[578] = "Cannot create the specified path because it contains any of the following illegal characters:\n: * ? \" < > |";
	table[579] = "Vorgegebener Pfad kann nicht angelegt werden, da ungültige Zeichen wie : * ? < > l enthalten sind";
	table[580] = "Close";
	table[581] = "schließen";
	table[586] = "Copy to Clipboard";
	table[587] = "In die Zwischenablage kopieren";
	table[588] = "[%d] This key has been issued to another host.";
	table[589] = "[%d] Dieser Schlüssel wird bereits auf einem anderen Computer verwendet.";
	table[590] = "Username:";
	table[591] = "Benutzername:";
	table[616] = "Node-Locked";
	table[617] = "nicht gesperrt";
	table[624] = "Can't find file";
	table[625] = "Datei kann nicht gefunden werden";
	table[626] = "Unlimited";
	table[627] = "unbegrenzt";
	table[630] = "Exit";
	table[631] = "Ausgang";
	table[636] = "Redo";
	table[637] = "wiederholen";
	table[640] = "Quit";
	table[641] = "Verlassen";
	table[646] = "Register";
	table[647] = "Registrierung";
	table[648] = "Your computer may be behind a proxy server. \n To activate your license, please contact Thunderhead Engineering. \nAutomated activation is available at: http://www.melvotra.com/license/";
	table[649] = "Ihr Computer befindet sich eventuell hinter einem Proxyserver. Für die Aktivierung der Lizens kontaktieren Sie bitte Example Software. Eine automatische Aktivierung ist über http://www.vendor.example/license/ möglich.";
	table[650] = "< ";
	table[651] = "< ";
	table[654] = "Remove Now";
	table[655] = "Zeile entfernen";
	table[658] = "Palette";
	table[659] = "Palette";
	table[660] = "Licensing and Activation";
	table[661] = "Lizenzierung und Aktivierung";
	table[662] = "Support Ends";
	table[663] = "Support Endet";
	// The trailing comma makes this a separate key from the Node-Locked entry above, because
	// matching is exact.
	table[666] = "Node-Locked,";
	table[667] = "Knoten gesperrt";
	table[668] = "Current License";
	table[669] = "Aktuelle Lizenz";
	table[670] = "Computer Information";
	table[671] = "Computerinformationen";
	table[672] = "Could not copy license file to Local License folder.";
	table[673] = "Die Lizenzdatei konnte nicht ins lokale Verzeichnis kopiert werden.";
	table[674] = "floating-point number";
	table[675] = "Kommazahl";
	// Each translated entry keeps the [%d] prefix of its key, so both texts take the same leading
	// number argument.
	table[684] = "Line Number";
	table[685] = "Zeilennummer";
	}
}
