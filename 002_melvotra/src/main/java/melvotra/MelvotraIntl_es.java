/*
 * Looks up Spanish translations of English interface strings for Java's ResourceBundle lookup. The
 * bundle stores them in one static array used as an open-addressing hash table with double
 * hashing. handleGetObject hashes the English key to a starting even slot, then probes with a
 * second hash-derived step until it finds the key or an empty slot. getKeys walks the even slots
 * in array order, so keys come out in slot order rather than insertion order. The static
 * initializer fills the array once when the class loads, and every method reads it afterwards
 * without changing it.
 */
package melvotra;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The resolved string comes from handleGetObject; ResourceBundle.getObject calls it and falls back
 * to the parent bundle when it returns null.
 */
public class MelvotraIntl_es extends ResourceBundle {

    /**
     * Returns the translation for an exact key match, or null when the key is absent, so the
     * standard getObject can try the parent chain and raise MissingResourceException itself.
     */
    public Object handleGetObject(String key) throws MissingResourceException {
        int hash = key.hashCode();
        // Masking with 0x7FFFFFFF clears the sign bit so the remainder is never negative, and the
        // shift doubles it to land on a key slot. For example, "OK" hashes to 2524, and 2524 % 191
        // = 41 gives slot 82, which holds "OK".
        int index = (hash & 0x7FFFFFFF) % 191 << 1;
        Object found = table[index];
        // An empty first slot proves the key was never stored, because insertion would have placed
        // it there or further along this same probe path.
        if (found == null) return null;
        if (key.equals(found)) return table[index + 1];
        // The step is an even number from 2 to 378, so it stays on key slots. Because 191 is prime
        // and step/2 lies in 1..189, the probe visits every one of the 191 key slots before
        // repeating. Many of those slots are empty, so the search for a missing key ends. For "OK"
        // the step would be (2524 % 189 + 1) * 2 = 136.
        int increment = ((hash & 0x7FFFFFFF) % 189 + 1) << 1;
        do {
            index += increment;
            // A single subtraction is enough for the wraparound, since index was below 382 and the
            // step is at most 378.
            if (index >= 382) index -= 382;
            found = table[index];
            if (found == null) return null;
        } while (!key.equals(found));
            // The translation sits directly after its key, at the odd index + 1.
            return table[index + 1];
    }

    /**
     * Enumerates only the keys stored in this table, skipping the null key slots; keys inherited
     * from a parent bundle are not included.
     */
    public Enumeration<String> getKeys() {
	return new Enumeration<String>() {
		// Always an even index; it points at the next key to return, or at 382 once the keys are
		// used up.
		private int idx = 0;
		{
		    while (idx < 382 && table[idx] == null) idx+=2;
		}

		// There are more elements exactly when the cursor has not run past the array, because the
		// cursor is only ever parked on an occupied key slot or at 382.
		public boolean hasMoreElements() {
		    return (idx < 382);
		}
		
		// Reads the current key before advancing, so the following call sees the next occupied
		// slot.
		public String nextElement() {
		    String key = table[idx];
		    // Jumps by 2 to stay on key slots and skips empty ones, stopping at 382 when no keys
		    // remain.
		    do idx+=2; while (idx < 382 && table[idx] == null);
		    return key;
		}
	    };
    }

    /**
     * Exposes the inherited protected parent field, which is null unless a parent bundle was
     * assigned through setParent.
     */
    public ResourceBundle getParent() {
	return parent;
    }
    
    /**
     * Key at even index i, translation at i + 1, with 191 key slots in all. A key's position must
     * match where handleGetObject's probe sequence reaches it. Moving a key or adding one without
     * recomputing both hashes makes it unfindable.
     */
    private static final String table[] = new String[382];
    
    static {
        // Runs once at class initialization, before any lookup or enumeration can read the table.
        table[0] = "";
        // This value is a metadata block of newline-separated header fields, including the
        // plural-form rule, rather than text shown to users.
        table[1] = "Project-Id-Version: EltaBex Application Library (2011)\n" +
                "POT-Creation-Date: 2011-11-03 11:57-0500\n" +
                "PO-Revision-Date: YYYY-mm-DD HH:MM+ZZZZ\n" +
                "Language-Team: Spanish\n" +
                "MIME-Version: 1.0\n" +
                "Content-Type: text/plain; charset=UTF-8\n" +
                "Content-Transfer-Encoding: 8bit\n" +
                "Plural-Forms: nplurals=2; plural=(n!=1);\n";
        // The comparison prefix maps to itself, yet it still needs an entry so the lookup finds it
        // here instead of falling through to a parent.
        table[6] = ">= ";
        table[7] = ">= ";
        table[8] = "Thank You";
        table[9] = "Gracias";
        table[16] = "Undo";
        table[17] = "Deshacer";
        table[18] = "All Supported Types";
        table[19] = "Todos los Tipos Sostenido";
        table[28] = "Register";
        table[29] = "Registrar";
        table[30] = "File already exists. Overwrite?";
        table[31] = "El archivo existe. Sobrescribir?";
        table[32] = "Node-Locked,";
        table[33] = "Nodo-Bloqueado";
        table[40] = "Move Down";
        table[41] = "Mover Hacía Abajo";
        table[46] = "is invalid.";
        table[47] = "es invalido.";
        table[48] = "Save to File";
        table[49] = "Guardar al Archivo";
        table[50] = "Details";
        table[51] = "Detalles";
        table[70] = "Blue";
        table[71] = "Azul";
        table[76] = "Site Key:";
        table[77] = "Clave de Sitio:";
        table[78] = "Quit";
        table[79] = "Salir";
        table[80] = "Support Ends";
        table[81] = "Termina el Apoyo";
        table[82] = "OK";
        table[83] = "Aceptar";
        table[88] = "> ";
        table[89] = "> ";
        table[96] = "Remove Row";
        table[97] = "Remover Fila";
        table[98] = "Copy to Clipboard";
        table[99] = "Copiar al Portapapeles";
        table[100] = "Max Users";
        table[101] = "Usuarios Máx";
        table[106] = "Action Taken";
        table[107] = "Acción Tomada";
        // The key includes the embedded newline, and equals compares the whole string, so only the
        // exact two-line text matches.
        table[108] = "Time-Limited\n" +
                "Days used";
        table[109] = "Tiempo-Limitado\n" +
                "Días usados";
        table[114] = "Registration Successful.";
        table[115] = "Registración Exitosa.";
        table[116] = "The specified path does not exist. Please create the directory or save to an existing directory.";
        table[117] = "El sendero especificado no existe. Por favor cree un directorio o guarde a un directorio existente.";
        table[120] = "Can't find file";
        table[121] = "No se encuentra el archivo.";
        table[124] = "Site Code:";
        table[125] = "Código de Sitio:";
        table[128] = "Runs-limited\n" +
                "Runs used";
        table[129] = "Ejecuciones-limitadas\n" +
                "Ejecuciones usadas";
        table[130] = "Read-only";
        table[131] = "Solamente-leer";
        // The escaped quote is part of the key, so callers must pass the same quote character in
        // the same position.
        table[134] = "Cannot create the specified path because it contains any of the following illegal characters:\n" +
                ": * ? \" < > |";
        table[135] = "No puede crear el sendero especificado porque contiene cualquiera de los siguientes  simbolos ilegales: N: ¿*?  \" < > |";
        table[144] = "The current license will not work with this version. Please obtain a new Site Key.";
        table[145] = "La licencia actual no opera con esta versión. Obtenga por favor una  Clave de Sitio nueva.";
        table[146] = "Sliders";
        table[147] = "Resbaladeros";
        table[152] = "Runs licensed";
        table[153] = "Ejecuciones con licencia";
        table[154] = "Help";
        table[155] = "Ayuda";
        table[162] = "and";
        table[163] = "y";
        table[164] = "Move Up";
        table[165] = "Mover Hacía Arriba";
        table[166] = "Could not create the specified path. Please enter a valid pathname where you have write access.";
        table[167] = "No puede crear el sendero especificado. Ingrese un nombre del sendero válido donde usted tiene acceso para escribir.";
        table[168] = "Overwrite existing file?";
        table[169] = "Sobre-escribir el archivo existente?";
        table[174] = "Illegal Characters";
        table[175] = "Simbolos Ilegales";
        table[184] = "Close";
        table[185] = "Cerrar";
        table[188] = "Red";
        table[189] = "Rojo";
        table[194] = "Paste";
        table[195] = "Pegar";
        table[198] = "Are you sure you want to terminate this license and Exit?";
        table[199] = "¿Está usted seguro que quiere eliminar esta licencia y Salir?";
        table[204] = "Perpetual";
        table[205] = "Perpetuo";
        table[206] = "Green";
        table[207] = "Verde";
        table[208] = "Copy";
        table[209] = "Copiar";
        table[212] = "Progress";
        table[213] = "Progreso";
        table[214] = "Couldn't Kill License";
        table[215] = "No se Pudo Eliminar la Licencia";
        table[224] = "Current License";
        table[225] = "Licencia Actual";
        table[228] = "Confirmation Code";
        table[229] = "Código de Confirmación";
        table[234] = "Exit";
        table[235] = "Salir";
        table[254] = "Insert Row";
        table[255] = "Insertar Fila";
        table[260] = "The requested operation is not authorized. It can be enabled by obtaining a new Site Key.";
        table[261] = "La operación solicitada no está autorizada. Se puede autorizar obteniendo una Clave de Sitio nueva.";
        table[262] = "Days licensed";
        table[263] = "Días con licencia";
        table[268] = "Cut";
        table[269] = "Cortar";
        table[272] = "Warning";
        table[273] = "Advertencia";
        table[274] = "Could not create path";
        table[275] = "No puede crear sendero.";
        table[278] = "Color";
        table[279] = "Color";
        table[284] = "The entry ";
        table[285] = "El ingreso ";
        table[288] = "Invalid Entry";
        table[289] = "Dato no valido";
        table[290] = "Tool Properties";
        table[291] = "Propiedades de Herramienta";
        table[292] = "Kill License";
        table[293] = "Eliminar Licencia";
        table[306] = "Apply";
        table[307] = "Aplicar";
        table[308] = "Can't find selected file. Please select an existing file.";
        table[309] = "No se encuentra el archivo selecionado. Seleccione un archivo existente.";
        table[312] = "Important";
        table[313] = "Importante";
        table[316] = "None";
        table[317] = "Ninguno";
        table[320] = "Redo";
        table[321] = "Rehacer";
        table[322] = "WARNING: Failed to write Confirmation Code to a file, so BE\n" +
                "SURE TO WRITE IT DOWN. Thunderhead Engineering cannot issue\n" +
                "you a replacement Site Key if you don't provide the correct\n" +
                "Confirmation Number.\n" +
                "\n" +
                "Confirmation Code:";
        table[323] = "ADVERTENCIA: Falla al escribir el código de confirmación en el archivo, así que ESTÉ\n" +
                "SEGURO DE ESCRIBIRLO. Thunderhead Engineering no le puede ofrecer\n" +
                "a usted la Clave de Sitio de reemplazo si no proporciona el Numero de \n" +
                "Confirmación correcto. \n" +
                "\n" +
                "Código de Confirmación:";
        table[330] = "Palette";
        table[331] = "Paleta";
        table[334] = "Application not authorized. Please obtain a Site Key.";
        table[335] = "Aplicación no autorizada. Obtenga por favor una Clave de Sitio.";
        table[346] = "< ";
        table[347] = "< ";
        table[348] = "floating-point number";
        table[349] = "número de punto flotante";
        table[350] = "File is read-only. Please choose another file name.";
        table[351] = "El archivo es sólo para leer. Por favor elija otro nombre para el archivo.";
        table[354] = "Floating,";
        table[355] = "Flotando,";
        table[362] = "Cancel";
        table[363] = "Cancele";
        table[364] = "<= ";
        table[365] = "<= ";
        table[368] = "Directory does not exist";
        table[369] = "Directorio no existe";
        // The last occupied key slot is 374. The slots from 376 to 380 stay null, and the
        // enumerator's forward scan skips them before reaching 382.
        table[374] = "integer";
        table[375] = "entero";

    }

}
