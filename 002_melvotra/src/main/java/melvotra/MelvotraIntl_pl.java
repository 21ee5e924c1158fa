/*
 * Serves Polish translations of interface strings as a ResourceBundle, keeping English source
 * strings and their translations in one static array that is filled once when the class loads.
 * handleGetObject hashes a requested key and probes the array with double hashing until it finds
 * the matching key or an empty key slot. On a match it returns the value stored in the slot right
 * after the key. A miss returns null, so ResourceBundle can fall back to the parent bundle.
 * getKeys walks the same array in slot order and yields each stored key, and the array's layout
 * must agree with the probe sequence that the lookup computes.
 */
package melvotra;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A class to support localization.
 * This class provides Polish resources.
 */
@SuppressWarnings("all")
public class MelvotraIntl_pl extends ResourceBundle {
    /**
     * Exposes the parent bundle that ResourceBundle uses for fallback lookups. It is null unless a
     * parent has been set, for example when ResourceBundle.getBundle links this bundle to a less
     * specific one.
     */
    public ResourceBundle getParent() {
		return parent;
	}

    /**
     * Returns the translation for key, or null when the key is absent. The null lets
     * ResourceBundle.getObject try the parent chain and throw MissingResourceException only if no
     * bundle has the key. A null key fails with NullPointerException at the hashCode call.
     */
    public Object handleGetObject(String key) throws MissingResourceException {
        // The table is an open-addressed hash table with double hashing for collision resolution.
        // Even slots hold keys, the following odd slots hold their values.
        int hash = key.hashCode() & 0x7FFFFFFF;
        // Masking the sign bit keeps hash non-negative, so the remainder falls in 0..346, and
        // doubling turns that pair number into an even key slot. For a hash of 1000, 1000 % 347 is
        // 306 and the first slot probed is 612.
        int index = (hash % (347)) << 1;

        String candidate = table[index];
        // An empty key slot at the home position means no key with this hash was ever stored
        // there, so the search stops without probing further.
        if (candidate == null)
            return null;

        // A hit at the home slot returns at once, without computing the second hash.
        if (key.equals(candidate))
            return table[index + 1];

        // The second hash gives a step of 1 to 345 pairs, doubled so the probe stays on even
        // slots. The step is never zero, so the probe always moves, and because 347 is prime any
        // such step reaches all 347 pairs before repeating. Continuing the example, 1000 % 345 is
        // 310, the step is 622, and the next slot is 612 + 622 - 694 = 540.
        int step = ((hash % (345)) + 1) << 1;
        do {
            index += step;
            // Index and step are each below 694, so a single subtraction is enough to wrap back
            // into range.
            if (index >= 694)
                index -= 694;

            candidate = table[index];
            // Not every pair is filled (slot 2, for one, stays null), and the probe visits every
            // pair. A missing key therefore always reaches an empty slot, which ends the loop.
            if (candidate == null)
                return null;

        } while (!key.equals(candidate));

        // The value sits in the odd slot directly after the matching key.
        return table[index + 1];
    }

    /**
     * Yields only the keys held in this table, not those of the parent, in ascending slot order
     * rather than insertion or alphabetical order. The empty key at slot 0 comes first.
     */
    public Enumeration<String> getKeys() {
        // Enumerates the keys stored in the populated slots of the table.
        return new Enumeration<String>() {
            // Each enumeration keeps its own position, always an even key slot, so several
            // enumerations can run over the shared table independently.
            private int idx = 0;
            {
                // Find the first populated slot
                while (idx < table.length && table[idx] == null)
                    idx += 2;
            }

            public boolean hasMoreElements() {
            	// The table length is even and idx moves in steps of two, so idx lands exactly on
            	// 694 once it passes the last key, and that ends the enumeration.
            	return idx < table.length;
            }

            // Returns the key at the current slot, then advances to the next filled key slot.
            // Callers must check hasMoreElements first, because past the end the array read throws
            // ArrayIndexOutOfBoundsException.
            public String nextElement() {
                String key = table[idx];
                // The do-while always moves off the current slot before testing, so the same key
                // is never returned twice.
                do {
                    idx += 2;
                } while (idx < table.length && table[idx] == null);

                return key;
            }
        };
    }

    // Alternating keys and values of the hash table.
    private final static String[] table = new String[694]; 

    static {
        // Slot 0 holds the empty key. Its value is the catalog header: project and team fields,
        // the character set, and a plural rule that picks one of three forms from n. The lookup
        // returns it like any other entry, and getKeys lists it.
        table[0] = "";
        table[1] = "Project-Id-Version: EltaBex Application Library (2011)\n" +
"POT-Creation-Date: 2011-11-03 11:57-0500\n" +
"PO-Revision-Date: YYYY-mm-DD HH:MM+ZZZZ\n" +
"Language-Team: Polish\n" +
"MIME-Version: 1.0\n" +
"Content-Type: text/plain; charset=UTF-8\n" +
"Content-Transfer-Encoding: 8bit\n" +
"Plural-Forms: nplurals=3; plural=((n==1)?(0):(((((n%10)>=2)&&((n%10)<=4))&&(((n%100)<10)||((n%100)>=20)))?(1):2));\n";
        // Each pair below writes the English key at an even index and the Polish text at the next
        // odd index. An index is where that key's probe sequence first met a free slot. A new or
        // moved entry must go at the slot handleGetObject will compute, or lookups will miss it.
        // Removing an entry can leave a gap that cuts off later keys which probed past it.
        table[6] = "Enter Password";
        table[7] = "Wprowad\u017a has\u0142o";
        table[14] = "Remove Row";
        table[15] = "Usu\u0144 wiersz";
        table[16] = "Copy";
        table[17] = "Kopiuj";
        table[22] = "Password:";
        table[23] = "Has\u0142o:";
        table[30] = "Tool Properties";
        table[31] = "W\u0142a\u015bciwo\u015bci narz\u0119dzia";
        table[34] = "Time-Limited";
        table[35] = "Ograniczenie czasowe";
        table[42] = "Licensed";
        table[43] = "Licencjonowany";
        table[44] = "None";
        table[45] = "\u017baden";
        table[48] = "Registration Successful.";
        table[49] = "Rejestracja zako\u0144czona pomy\u015blnie";
        table[52] = "The entry ";
        table[53] = "Wpis ";
        table[60] = "Action Taken";
        table[61] = "Akcja zaj\u0119\u0142a";
        table[66] = "All Supported Types";
        table[67] = "Wszystkie obs\u0142ugiwane typy";
        table[72] = "Help";
        table[73] = "Pomoc";
        table[76] = "Licensed (Waiting in Queue)";
        table[77] = "Licencjonowany (oczekuje w kolejce)";
        // Positional specifiers such as %1$s and %2$s let a translation reorder its arguments. The
        // value keeps the same set of specifiers as the key, so one argument list fills either
        // string.
        table[86] = "Cannot convert from %1$s to %2$s.";
        table[87] = "Konwertowanie z %1$s do %2$s nie jest mo\u017cliwe.";
        table[90] = "connector";
        table[91] = "\u0142\u0105cznik";
        // The column argument is formatted as a string and the row as an integer, in that order,
        // and the Polish value keeps both specifiers in the same order.
        table[96] = "Column \"%s\", Row %d";
        table[97] = "Kolumna \"%s\", Rz\u0105d %d";
        table[100] = "Blue";
        table[101] = "Niebieski";
        table[102] = "Runs licensed";
        table[103] = "Uruchomienia licencjonowane";
        // The leading [%d] places a numeric code ahead of the text, and the Polish value keeps it
        // in the same position.
        table[104] = "[%d] Registration key not found.";
        table[105] = "[%d] Nie znaleziono klucza rejestracyjnego.";
        table[120] = "Cancel";
        table[121] = "Anuluj";
        table[122] = "Kill License";
        table[123] = "Zlikwiduj licencj\u0119";
        table[124] = "Thank You";
        table[125] = "Dzi\u0119kuj\u0119";
        table[132] = "Save to File";
        table[133] = "Zapisz do pliku";
        table[136] = "Checking for License...";
        table[137] = "Wyszukiwanie licencji...";
        table[140] = "The specified path does not exist. Please create the directory or save to an existing directory.";
        table[141] = "Okre\u015blona \u015bcie\u017cka nie istnieje. Prosz\u0119 stw\u00f3rz odpowiednie katalogi lub zapisz w istniejacym katalogu.";
        table[146] = "Usage: %1$s, %2$s\n";
        table[147] = "U\u017cycie: %1$s, %2$s\n";
        table[150] = "File is read-only. Please choose another file name.";
        table[151] = "Plik jest tylko do odczytu. Prosz\u0119 wybierz inny plik.";
        table[152] = "Time-Limited\n" +
"Days used";
        table[153] = "Czas limitowany\n" +
"Czas u\u017cyty";
        table[154] = "Welcome";
        table[155] = "Witamy";
        table[156] = "Sliders";
        table[157] = "Suwaki";
        table[160] = "Can't find selected file. Please select an existing file.";
        table[161] = "Nie mo\u017cna znale\u017a\u0107 wybranego pliku. Prosz\u0119 wybierz istniej\u0105cy plik.";
        table[162] = "[%d] Database Error - Unable to add \"issued\" record.";
        table[163] = "[%d] B\u0142\u0105d bazy danych - Niezdolny do dodania \"wydany\" zapis.";
        // The embedded newline is part of the key, so a lookup must pass the two-line text
        // exactly. The translation is also split over two lines.
        table[164] = "%s is not Licensed and will close.";
        table[165] = "%s nie jest licencjonowany i zaraz si\u0119 zamknie.";
        table[168] = "%1$d of %2$d";
        table[169] = "%1$d z %2$d";
        table[170] = "The requested operation is not authorized. It can be enabled by obtaining a new Site Key.";
        table[171] = "\u017b\u0105dana operacja nie jest autoryzowana. Mo\u017ce by\u0107 ona dost\u0119pna przez uzyskanie nowego miejsca kodowego";
        // Comparison prefixes such as this one and those at slots 286, 438 and 650 map to
        // themselves, trailing space included.
        table[172] = ">= ";
        table[173] = ">= ";
        table[178] = "unknown error";
        table[179] = "Nieznany b\u0142\u0105d";
        table[180] = "%s (Unlicensed)";
        table[181] = "%s (Brak licencji)";
        table[184] = "Illegal Characters";
        table[185] = "Niedozwolone znaki";
        table[188] = "Runs used";
        table[189] = "Uruchomienia u\u017cyte";
        table[190] = "OK";
        table[191] = "OK";
        table[200] = "<html>Thank you for using %1$s.<br><br>To renew your %1$s license, click the <b>Register</b> button below.</html>";
        table[201] = "<html>Dzi\u0119kujemy za korzystanie %1$s.<br><br>Aby odnowi\u0107 %1$s licencj\u0119, prosz\u0119 klikn\u0105\u0107 <b>Rejestracja</b> przycisk poni\u017cej.</html>";
        table[204] = "Undo %s";
        table[205] = "Cofnij %s";
        table[206] = "Move Down";
        table[207] = "Przesu\u0144 w d\u00f3\u0142";
        table[210] = "Authorization Error";
        table[211] = "B\u0142\u0105d autoryzacji";
        table[214] = "The current license will not work with this version. Please obtain a new Site Key.";
        table[215] = "Obecna licencja nie b\u0119dzie dzia\u0142a\u0142a z t\u0105 wersi\u0105 programu. Prosz\u0119 zdob\u0105d\u017a nowe miejsce kodowe.";
        table[220] = "License Location:";
        table[221] = "Lokalizacja licencji:";
        table[224] = "MPI requires a non-blank password.";
        table[225] = "MPI wymaga wpisanie has\u0142a.";
        table[228] = "Local License";
        table[229] = "Licencja lokalna";
        table[230] = "For additional information, please contact Thunderhead Engineering.\n";
        table[231] = "W celu uzyskania dodatkowych informacji, prosimy o kontakt z Northwind Labs.\n";
        table[234] = "Progress";
        table[235] = "Post\u0119p";
        // A key is stored even when its translation is identical, as here, so the lookup finds it
        // in this bundle instead of falling through to the parent.
        table[236] = "Cut";
        table[237] = "Wytnij";
        table[240] = "Remove License";
        table[241] = "Usu\u0144 licencj\u0119";
        table[242] = "[%d] Unknown Error";
        table[243] = "[%d] Nieznany b\u0142\u0105d";
        table[246] = "Perpetual";
        table[247] = "Nieustanny";
        table[258] = "<html><b>NOTICE:</b>&nbsp;&nbsp;%s will stop functioning when your license expires.</html>";
        table[259] = "<html><b>INFORMACJA:</b>&nbsp;&nbsp;%s zako\u0144czy funkcjonowanie gdy licencja wyga\u015bnie.</html>";
        // The HTML values keep the <html> wrapper, the <br> breaks and the <b> tags, so text shown
        // as HTML keeps its layout. %1$s appears twice, and both uses take the first argument.
        table[262] = "Directory does not exist";
        table[263] = "Katalog nie istnieje";
        table[270] = "Paste";
        table[271] = "Wklej";
        table[272] = "ATTENTION! Clicking 'Remove Now' will destroy the license on this computer.  You will not be able to run the program again until you obtain a new license from Thunderhead Engineering Consultants. You MUST provide Thunderhead with the Confirmation Code (shown after removing the license) to receive a new Site Key.";
        table[273] = "UWAGA! Klikaj\u0105c 'Usu\u0144 teraz' zniszczysz licencj\u0119 na tym komputerze. Nie b\u0119dzie mo\u017cliwe ponowne uruchomienie programu dop\u00f3ki nie otrzymasz nowej licencji od konsultanta firmyNorthwind Labs. Konieczne jest przekazanie firmie Northwind Labs  kodu potwierdzaj\u0105cego (wy\u015bwietlanego po usuni\u0119ciu licencji), aby otrzyma\u0107 now\u0105 pozycj\u0119 kodow\u0105.";
        table[278] = "Undo";
        table[279] = "Cofnij";
        table[280] = "5-Day Grace Period\n" +
"Please register to activate 30-Day Trial";
        table[281] = "5 dodatkowych dni\r\n" +
"Zarejestruj prosz\u0119, aby aktywowa\u0107 30 dni wersji testowej";
        table[282] = "Red";
        table[283] = "Czerwony";
        table[284] = "Are you sure you want to terminate this license and Exit?";
        table[285] = "Czy na pewno usun\u0105\u0107 licencj\u0119 i wyj\u015b\u0107?";
        table[286] = "<= ";
        table[287] = "<= ";
        table[290] = "Unparseable number: %s";
        table[291] = "Liczba nieanalizowalna: %s";
        table[296] = "Important";
        table[297] = "Wa\u017cne";
        table[298] = "Server:";
        table[299] = "Serwer:";
        table[300] = "Error: Blank value in cell, [%s].";
        table[301] = "B\u0142\u0105d: Pusta kom\u00f3rka, [%s].";
        table[304] = "Port:";
        table[305] = "Port:";
        table[306] = "Authorization Successful";
        table[307] = "Autoryzacja zako\u0144czona powodzeniem.";
        table[310] = "Details";
        table[311] = "Detale";
        table[312] = "<html>Thank you for evaluating %1$s.<br><br>If you have already purchased %1$s, please enter your site<br>code using the <b>Register</b> button below.</html>";
        table[313] = "<html>Dzi\u0119kujemy za wypr\u00f3bowanie %1$s. <br><br>Je\u015bli ju\u017c zakupiono %1$s, prosimy o wpisanie<br>kodu przy u\u017cyciu<b>Rejestracja</b> przycisk poni\u017cej.</html>";
        table[314] = "Paste Warning";
        table[315] = "Wklej ostrze\u017cenie";
        table[318] = "Days used";
        table[319] = "Dni u\u017cyte";
        table[324] = "[%d] Floating license must be installed manually.";
        table[325] = "[%d] Licencja p\u0142ywaj\u0105ca musi by\u0107 zainstalowana r\u0119cznie.";
        table[332] = "File already exists. Overwrite?";
        table[333] = "Taki plik ju\u017c istnieje. Czy nadpisa\u0107";
        table[336] = "Insert Row";
        table[337] = "Wstaw wiersz";
        table[338] = "Online Authorization Failed";
        table[339] = "Autoryzacja online zosta\u0142a zako\u0144czona niepowodzeniem.";
        table[340] = "The copied values could not be pasted into the following cells:";
        table[341] = "Skopiowane warto\u015bci nie mog\u0105 zosta\u0107 wklejone w nast\u0119puj\u0105ce kom\u00f3rki:";
        table[346] = "Application not authorized. Please obtain a Site Key.";
        table[347] = "Nie autoryzowana aplikacja. Prosz\u0119 zdob\u0105d\u017a klucz miejsca kodowego";
        table[352] = "Error removing license";
        table[353] = "B\u0142\u0105d usuwania licencji";
        table[354] = "Could not create path";
        table[355] = "Nie mo\u017cna by\u0142o stworzy\u0107 \u015bcie\u017cki";
        // This key ends in a newline and differs from the key at slot 450 only by that character.
        // The two are therefore separate entries, each with its own translation.
        table[360] = "Days Remaining: %s\n";
        table[361] = "Pozosta\u0142e dni: %s\n";
        table[362] = "Read-only";
        table[363] = "Tylko do odczytu";
        table[366] = "[%d] Connection timed out";
        table[367] = "[%d] Pol\u0105czenie poza synchronizacj\u0105";
        table[372] = "Lost floating license -- closing program.";
        table[373] = "Utracono licencj\u0119 p\u0142ywaj\u0105c\u0105 -- zamkni\u0119cie programu.";
        table[374] = "Authorization Failed";
        table[375] = "Autoryzacja zako\u0144czona niepowodzeniem.";
        table[380] = "Incompatible unit: %s";
        table[381] = "Niekompatybilna jednostka: %s";
        table[390] = "Apply";
        table[391] = "Zastosuj";
        table[396] = "Permenantly Terminate this Installation of Petrasim?";
        table[397] = "Czy na sta\u0142e zako\u0144czy\u0107 t\u0119 instalacj\u0119 programu PetraSim";
        table[402] = "30-Day Trial Period";
        table[403] = "Czas do wykorzystania 30-dni";
        table[410] = "Invalid value in cell, [%s].";
        table[411] = "Nieprawid\u0142owa warto\u015b\u0107 w kom\u00f3rce, [%s].";
        table[416] = "is invalid.";
        table[417] = "jest nieprawid\u0142owy.";
        table[418] = "Floating,";
        table[419] = "P\u0142ynna,";
        table[420] = "Column %1$d, Row %2$d";
        table[421] = "Kolumna %1$d, Rz\u0105d %2$d";
        table[422] = "integer";
        table[423] = "Liczba ca\u0142kowita";
        table[428] = "Redo %s";
        table[429] = "Odtw\u00f3rz %s";
        table[432] = "Status:";
        table[433] = "Status:";
        table[434] = "Not Licensed";
        table[435] = "Nielicencjonowany";
        table[438] = "> ";
        table[439] = "> ";
        table[442] = "Site Key:";
        table[443] = "Klucz miejsca kodowego";
        table[446] = "License Copy Error";
        table[447] = "B\u0142\u0105d kopiowania licencji";
        table[448] = "%s must be %s";
        table[449] = "%s musi by\u0107 %s";
        table[450] = "Days Remaining: %s";
        table[451] = "Dni pozosta\u0142e: %s";
        table[452] = "License Server";
        table[453] = "Licencja serwerowa";
        table[454] = "The entry \"%1$s\" is out of range. \n" +
"Please enter %2$s.";
        table[455] = "Wpis \"%1$s\" jest poza zakresem. \n" +
"Prosz\u0119 wprowad\u017a %2$s.";
        table[456] = "Roaming";
        table[457] = "Przechodzenie";
        table[464] = "Key:";
        table[465] = "Klucz:";
        table[468] = "%s License";
        table[469] = "%s licencja";
        table[472] = "An unknown error ocurred running mpiexec:%n" +
"%s";
        table[473] = "Podczas uruchomnienia MPI pojawi\u0142 si\u0119 nieznany b\u0142\u0105d: %n" +
"%s";
        table[476] = "Couldn't Kill License";
        table[477] = "Nie mo\u017cna by\u0142o zlikwidowa\u0107 licencji";
        table[482] = "Unable to communicate with license server.";
        table[483] = "Komunikacja z serwerem licencji jest niemo\u017cliwa.";
        table[488] = "Runs-limited\n" +
"Runs used";
        table[489] = "Uruchomienia limitowane\n" +
"Uruchomienia u\u017cyte";
        table[490] = "Activate";
        table[491] = "Aktywuj";
        table[492] = "The password you entered is invalid.";
        table[493] = "Wpisane has\u0142o jest niepoprawne.";
        table[496] = "Warning";
        table[497] = "Ostrze\u017cenie";
        table[500] = "WARNING: Failed to write Confirmation Code to a file, so BE\n" +
"SURE TO WRITE IT DOWN. Thunderhead Engineering cannot issue\n" +
"you a replacement Site Key if you don't provide the correct\n" +
"Confirmation Number.\n" +
"\n" +
"Confirmation Code:";
        table[501] = "OSTRZE\u017bENIE: Nieudany zapis kodu potwierdzaj\u0105cego do pliku, MUSISZ   BY\u0106\n" +
"PEWNYM \u017bE ZOSTA\u0141 ZAPISANY. Northwind Labs nie mo\u017ce zamieni\u0107\n" +
"twojego miejsca kodowego je\u015bli nie dostarczysz prawid\u0142owego\n" +
"Numeru potwierdzajacego.\n" +
"\n" +
"Kod potwierdzajacy:";
        table[502] = "Alpha";
        table[503] = "Widoczno\u015b\u0107";
        table[506] = "unavailable";
        table[507] = "Niedost\u0119pne";
        table[512] = "[%d] Success";
        table[513] = "[%d] Sukces";
        table[518] = "The entry \"%1$s\" is invalid. \n" +
"Please enter %2$s.";
        table[519] = "Wpis \"%1$s\" jest nieprawid\u0142owy. \n" +
"Prosz\u0119 wprowad\u017a %2$s.";
        table[520] = "Max Users";
        table[521] = "Max u\u017cytkownik\u00f3w";
        table[522] = "and";
        table[523] = "i";
        table[524] = "Site Code";
        table[525] = "Miejsce kodowe";
        table[526] = "Please enter a password for MPI to start processes on your computer.";
        table[527] = "Aby uruchomi\u0107 na komputerze proces MPI, nale\u017cy wpisa\u0107 has\u0142o.";
        table[528] = "Online Activation";
        table[529] = "Aktywacja online";
        table[530] = "Overwrite existing file?";
        table[531] = "Czy nadpisa\u0107 istniej\u0105ce pliki?";
        table[532] = "Color";
        table[533] = "Kolor";
        table[534] = "Details:";
        table[535] = "Szczeg\u00f3\u0142y:";
        table[544] = "Site Key";
        table[545] = "Klucz miejsca kodowego";
        table[550] = "Runs limited";
        table[551] = "Uruchomienia ograniczone";
        table[552] = "Online Authorization";
        table[553] = "Autoryzacja online";
        table[558] = "Install License File...";
        table[559] = "Instaluj plik licencji...";
        table[560] = "Days licensed";
        table[561] = "Dni licencjonowane";
        table[562] = "Green";
        table[563] = "Zielony";
        table[564] = "Could not create the specified path. Please enter a valid pathname where you have write access.";
        table[565] = "Nie mo\u017cna by\u0142o stworzy\u0107 okre\u015blonej \u015bcie\u017cki. Prosz\u0119 wprowad\u017a prawid\u0142ow\u0105 \u015bcie\u017ck\u0119, gdzie chcesz umie\u015bci\u0107 dost\u0119p.";
        table[566] = "Floating";
        table[567] = "P\u0142ywaj\u0105ca";
        table[568] = "Confirmation Code";
        table[569] = "Kod potwierdzaj\u0105cy";
        table[570] = "Move Up";
        table[571] = "Przesu\u0144 w g\u00f3r\u0119";
        table[574] = "Couldn't Remove License";
        table[575] = "Nie mo\u017cna by\u0142o usun\u0105\u0107 licencji";
        table[576] = "Invalid Entry";
        table[577] = "Nieprawid\u0142owe dane wej\u015bciowe";
        table[578] = "Cannot create the specified path because it contains any of the following illegal characters:\n" +
": * ? \" < > |";
        table[579] = "Nie mo\u017cna stworzy\u0107 okre\u015blonej \u015bcie\u017cki poniewa\u017c zawiera ona kt\u00f3ry\u015b z nast\u0119puj\u0105cych niedozwolonych znak\u00f3w:\n" +
": * ? \" < > |";
        table[580] = "Close";
        table[581] = "Zamknij";
        table[586] = "Copy to Clipboard";
        table[587] = "Kopiuj do schowka";
        table[588] = "[%d] This key has been issued to another host.";
        table[589] = "[%d] Ten klucz zosta\u0142 wydany do innego komputera.";
        table[590] = "Username:";
        table[591] = "Nazwa u\u017cytkownika:";
        table[606] = "Activation Method";
        table[607] = "Metoda aktywacji";
        table[614] = "License Files";
        table[615] = "Pliki licencji";
        table[616] = "Node-Locked";
        table[617] = "Zablokowany";
        table[620] = "Destroy authorization to run the software on this computer";
        table[621] = "Zniszcz autoryzacj\u0119, aby uruchomi\u0107 program na tym komputerze";
        table[624] = "Can't find file";
        table[625] = "Nie mo\u017cna znale\u017a\u0107 pliku";
        table[626] = "Unlimited";
        table[627] = "Nieograniczony";
        table[630] = "Exit";
        table[631] = "Wyj\u015bcie";
        table[634] = "Site Code:";
        table[635] = "Miejsce kodowe";
        // The trailing comma is part of the key, so this entry is distinct from the one for the
        // same word without the comma at slot 566. The same holds for the pair at slot 666.
        table[636] = "Redo";
        table[637] = "Odtw\u00f3rz";
        table[640] = "Quit";
        table[641] = "Wyj\u015bcie";
        table[646] = "Register";
        table[647] = "Zarejestruj";
        table[648] = "Your computer may be behind a proxy server. \n" +
" To activate your license, please contact Thunderhead Engineering. \n" +
"Automated activation is available at: http://www.melvotra.com/license/";
        table[649] = "Komputer mo\u017ce by\u0107 poza serwerem proxy. Aby aktywowa\u0107 licencj\u0119, prosimy o kontakt z Northwind Labs. Automatyczna aktywacja jest mo\u017cliwa na stronie internetowej http://www.licensing.example/license/";
        table[650] = "< ";
        table[651] = "< ";
        table[654] = "Remove Now";
        table[655] = "Usu\u0144 teraz";
        table[658] = "Palette";
        table[659] = "Paleta";
        table[660] = "Licensing and Activation";
        table[661] = "Licencjonowanie i aktywacja";
        table[662] = "Support Ends";
        table[663] = "Koniec wsparcia technicznego";
        table[666] = "Node-Locked,";
        table[667] = "Lic. stanowiskowa,";
        table[668] = "Current License";
        table[669] = "Bierz\u0105ca licencja";
        table[670] = "Computer Information";
        table[671] = "Informacja o komputerze";
        table[672] = "Could not copy license file to Local License folder.";
        table[673] = "Skopiowanie pliku licencji do folderu licencji lokalnej nie jest mo\u017cliwe.";
        table[674] = "floating-point number";
        table[675] = "Numer p\u0142ynnego punktu";
        table[682] = "Unrecognized unit: %s";
        table[683] = "Nierozpoznana jednostka: %s";
        table[684] = "Line Number";
        table[685] = "Numer lini";
    }
}
