/*
 * Maps English interface strings to Japanese translations for Java's ResourceBundle lookup. It
 * keeps key and value pairs in one static array used as an open-addressing hash table.
 * handleGetObject probes from a hashed start slot with a hashed step until it finds a match or an
 * empty slot. getKeys walks the occupied even slots, and the static initializer fills the array
 * once when the class loads.
 */
package melvotra;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MelvotraIntl_ja extends ResourceBundle {

    /**
     * Returns null for a key that is not stored, which lets ResourceBundle.getObject continue to
     * the parent bundle or throw MissingResourceException.
     */
    public Object handleGetObject(String key) throws MissingResourceException {
        int hash = key.hashCode();
        // The table has 181 key slots, each at an even index. For "OK", hash 2524 % 181 = 171,
        // shifted to slot 342, where "OK" is stored.
        int index = (hash & 0x7FFFFFFF) % 181 << 1;
        Object found = table[index];
        // A null start slot ends the search, since any stored key with this hash would have been
        // placed here or further along the same probe path.
        if (found == null) return null;
        if (key.equals(found)) return table[index + 1];
        // The step ranges from 2 to 358 and stays even. Because 181 is prime and step/2 is 1..179,
        // the probe cycles through all key slots, and because empty slots exist the search for an
        // absent key ends. For "OK" the step is (2524 % 179 + 1) * 2 = 38.
        int increment = ((hash & 0x7FFFFFFF) % 179 + 1) << 1;
        do {
            index += increment;
            // One subtraction wraps correctly, because both index and step are below 362.
            if (index >= 362) index -= 362;
            found = table[index];
            if (found == null) return null;
        } while (!key.equals(found));
            return table[index + 1];
    }

    /**
     * Yields this table's own keys in slot order, leaving out any keys held by a parent bundle.
     */
    public Enumeration<String> getKeys() {
	return new Enumeration<String>() {
		private int idx = 0;
		{
		    while (idx < 362 && table[idx] == null) idx+=2;
		}

		public boolean hasMoreElements() {
		    return (idx < 362);
		}
		
		public String nextElement() {
		    String key = table[idx];
		    // Advances by 2 past empty key slots, ending at 362 after the last key.
		    do idx+=2; while (idx < 362 && table[idx] == null);
		    return key;
		}
	    };
    }

    /**
     * Returns the protected parent field inherited from ResourceBundle, which is null when no
     * parent was set.
     */
    public ResourceBundle getParent() {
	return parent;
    }
    
    /**
     * Even indices hold keys and odd indices hold translations; each key's index is fixed by the
     * two hash formulas in handleGetObject.
     */
    private static final String table[] = new String[362];
    
    static {
        table[0] = "";
        // This value holds catalog header fields separated by newlines, including the plural rule,
        // and is not shown to users.
        table[1] = "Project-Id-Version: EltaBex Application Library (2011)\n" +
                "POT-Creation-Date: 2011-11-03 11:57-0500\n" +
                "PO-Revision-Date: YYYY-mm-DD HH:MM+ZZZZ\n" +
                "Language-Team: Japanese\n" +
                "MIME-Version: 1.0\n" +
                "Content-Type: text/plain; charset=UTF-8\n" +
                "Content-Transfer-Encoding: 8bit\n" +
                "Plural-Forms: nplurals=2; plural=(n!=1);\n";
        table[8] = "Undo";
        table[9] = "元に戻す";
        table[10] = "Blue";
        table[11] = "青";
        table[12] = "Alpha";
        table[13] = "Alpha";
        table[18] = "floating-point number";
        table[19] = "実数値";
        table[30] = "Kill License";
        table[31] = "ライセンス削除";
        table[46] = "Remove License";
        table[47] = "ライセンスの削除";
        table[50] = "Registration Successful.";
        table[51] = "登録完了.";
        table[52] = "Password:";
        table[53] = "パスワード:";
        table[54] = "File already exists. Overwrite?";
        table[55] = "ファイルはすでに存在しています。上書きしますか？";
        table[68] = "<= ";
        table[69] = "以下 ";
        table[74] = "Cancel";
        table[75] = "キャンセル";
        table[78] = "Apply";
        table[79] = "適用";
        table[80] = "Red";
        table[81] = "赤";
        table[84] = "Sliders";
        table[85] = "スライダ";
        table[88] = "Thank You";
        table[89] = "登録ありがとうございます";
        table[92] = "Perpetual";
        table[93] = "永久";
        table[94] = "Can't find file";
        table[95] = "ファイルが見つかりません";
        table[96] = "Move Down";
        table[97] = "下に移動";
        table[102] = "Close";
        table[103] = "閉じる";
        table[104] = "Time-Limited\n" +
                "Days used";
        table[105] = "使用期限\n" +
                "使用日数";
        table[106] = "Invalid Entry";
        table[107] = "無効な入力";
        table[110] = "Days licensed";
        table[111] = "ランセンス日数";
        table[116] = "Node-Locked,";
        table[117] = "ノードロック,";
        table[120] = "Palette";
        table[121] = "パレット";
        table[124] = "Warning";
        table[125] = "警告内容";
        table[136] = "Support Ends";
        table[137] = "サポート期限";
        table[142] = "Save to File";
        table[143] = "ファイルに保存";
        table[146] = "and";
        table[147] = ",";
        table[148] = "Cut";
        table[149] = "切り取り";
        table[154] = "Paste";
        table[155] = "貼り付け";
        table[162] = "Confirmation Code";
        table[163] = "確認コード";
        table[164] = "< ";
        table[165] = "< ";
        table[168] = "Redo";
        table[169] = "やり直し";
        table[172] = "Copy to Clipboard";
        table[173] = "クリップボードにコピー";
        table[176] = "Progress";
        table[177] = "進捗状況";
        // This single-line key is distinct from the two-line "Time-Limited" key above it, and each
        // one must be looked up by its exact text.
        table[180] = "Time-Limited";
        table[181] = "使用期限";
        table[186] = "Color";
        table[187] = "表示色";
        table[188] = "Are you sure you want to terminate this license and Exit?";
        table[189] = "このライセンスを削除して終了します。いいですか？";
        table[194] = "Tool Properties";
        table[195] = "ツール特性";
        table[196] = "Exit";
        table[197] = "終了";
        // The %s placeholder is kept in the translation, so a formatter fills the argument in the
        // same way as with the English key.
        table[210] = "Redo %s";
        table[211] = "やり直し %s";
        table[216] = "Action Taken";
        table[217] = "とられた処置";
        table[218] = "Move Up";
        table[219] = "上に移動";
        table[220] = "Read-only";
        table[221] = "読み取り専用";
        table[222] = "The entry ";
        table[223] = "入力値 ";
        table[224] = "Can't find selected file. Please select an existing file.";
        table[225] = "ファイルが見つかりません。実在するファイルを選択してください。";
        table[230] = "Site Code:";
        table[231] = "サイトコード:";
        table[234] = "Days used";
        table[235] = "使用日数";
        table[240] = "Insert Row";
        table[241] = "行を挿入";
        table[250] = "Green";
        table[251] = "緑";
        table[256] = "Quit";
        table[257] = "終了";
        table[258] = "Current License";
        table[259] = "現行のライセンス";
        table[262] = "integer";
        table[263] = "整数";
        table[268] = "Register";
        table[269] = "登録";
        // The translation keeps the same %s placeholder as the key, so one formatting argument is
        // substituted in both languages.
        table[270] = "Undo %s";
        table[271] = "元に戻す %s";
        table[272] = "Username:";
        table[273] = "ユーザー名:";
        table[282] = "connector";
        table[283] = "の";
        table[284] = "Remove Row";
        table[285] = "行を削除";
        table[288] = "> ";
        table[289] = "> ";
        table[290] = "Copy";
        table[291] = "コピー";
        table[292] = ">= ";
        table[293] = "以上 ";
        table[296] = "File is read-only. Please choose another file name.";
        table[297] = "このファイルは読み取り専用です。別のファイル名を選択してください。";
        table[298] = "Overwrite existing file?";
        table[299] = "既存のファイルを上書きしますか？";
        table[308] = "None";
        table[309] = "なし";
        table[316] = "Site Key";
        table[317] = "サイトキー";
        table[324] = "Enter Password";
        table[325] = "パスワードを入力してください";
        table[336] = "Help";
        table[337] = "ヘルプ";
        table[340] = "is invalid.";
        table[341] = "は不正です。";
        table[342] = "OK";
        // Entries whose translation equals the key still need slots here so that lookups resolve
        // in this bundle.
        table[343] = "OK";
        table[346] = "Details";
        table[347] = "詳細設定";
        table[350] = "Site Key:";
        table[351] = "サイトキー:";
        // "Site Code" without the colon is a separate key from "Site Code:" at slot 230, so each
        // form needs its own entry.
        table[352] = "Site Code";
        table[353] = "サイトコード";

    }

}
