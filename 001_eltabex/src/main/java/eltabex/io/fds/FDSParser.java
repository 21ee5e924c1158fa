/*
 * Turns input text into model objects. The text is decoded from a file, split into records by
 * FDSGrammar against the subclass's record specs, and each record is handed to every record parser
 * that claims its type. Subclasses supply the parsing info, the parser list, the specs and the
 * finishing record type. Records that no parser claims are rendered back to text and stored on the
 * write container as unprocessed records. Overloads taking one container use it both for writing
 * and for lookups, and every entry point returns the result held by the parsing info.
 */
package eltabex.io.fds;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;

import melvotra.util.IdentityHashSet;

public abstract class FDSParser
{
    private static final String DECODER_NAME = "UTF-8";

    /**
     * Shared by every call to getBufferFromFile.
     */
    private static Charset CHARSET = Charset.forName( DECODER_NAME );
    private static CharsetDecoder DECODER = CHARSET.newDecoder();

    protected abstract FDSParsingInfo createParsingInfo( String file,
        PyroMod wContainer, PyroMod rContainer );

    protected abstract List<? extends IFDSRecordParser> createParsers(
        FDSParsingInfo info );

    protected abstract Map<String,FDSRecordSpec> getRecordSpecs();

    protected abstract String getFinishRecType();

    public FDSParseResult parseFile( String fileName, PyroMod wContainer )
        throws IOException, FDSParseException
    {
        return parseFile( fileName, wContainer, wContainer );
    }

    public FDSParseResult parseFile( String fileName, PyroMod wContainer,
        PyroMod rContainer ) throws IOException, FDSParseException
    {
        return parseBuffer( fileName, getBufferFromFile( fileName ), wContainer, rContainer );
    }

    public FDSParseResult parseBuffer( CharSequence buffer, PyroMod container )
        throws IOException, FDSParseException
    {
        return parseBuffer( buffer, container, container );
    }

    public FDSParseResult parseBuffer( CharSequence buffer, PyroMod wContainer,
        PyroMod rContainer ) throws IOException, FDSParseException
    {
        return parseBuffer( null, buffer, wContainer, rContainer );
    }

    public FDSParseResult parseRecords( List<FDSParseRecord> records,
        PyroMod container )
        throws IOException, FDSParseException
    {
        return parseRecords( records, container, container );
    }

    public FDSParseResult parseRecords( List<FDSParseRecord> records,
        PyroMod wContainer, PyroMod rContainer )
        throws IOException, FDSParseException
    {
        FDSParsingInfo info = createParsingInfo( null, wContainer, rContainer );
        // Records given directly skip decoding and grammar parsing, so no file name is attached.
        parseRecords( records, (String)null, info );
        return info.getParseResult();
    }

    protected FDSParseResult parseBuffer( String file, CharSequence buffer,
        PyroMod wContainer, PyroMod rContainer ) throws IOException, FDSParseException
    {
        return parseBuffer( file, buffer, createParsingInfo( file, wContainer, rContainer ) );
    }

    protected FDSParseResult parseBuffer( String file, CharSequence buffer, FDSParsingInfo info )
        throws IOException, FDSParseException
    {
        // Grammar warnings go into the same report that the record parsers later add to, so one
        // result carries both.
        List<FDSParseRecord> recs = FDSGrammar.parse( buffer, file,
            info.getParseResult().warningReport, getRecordSpecs(), getFinishRecType() );
        parseRecords( recs, null, info );
        return info.getParseResult();
    }

    protected static CharBuffer getBufferFromFile( String fileName )
        throws IOException, CharacterCodingException
    {
        FileInputStream fin = new FileInputStream( fileName );
        FileChannel chan = fin.getChannel();

        // The whole file is memory-mapped read-only and decoded in one pass.
        MappedByteBuffer binBuf = chan.map( FileChannel.MapMode.READ_ONLY, 0, (int)chan.size() );
        CharBuffer charBuf;
        try {
            // Decoding is tried as UTF-8, then ISO-8859-15, then US-ASCII. Each failure is printed
            // to stderr, and only a US-ASCII failure propagates.
            charBuf = DECODER.decode( binBuf );
        } catch( CharacterCodingException e ) {
            System.err.println( "[" + DECODER_NAME + "] " + e.getMessage() );
            try {
                CharsetDecoder decoder =
                    Charset.forName("ISO-8859-15").newDecoder();
                // A failed decode has moved the buffer position, so the buffer is rewound before
                // the next charset reads it from the start.
                binBuf.rewind();
                charBuf = decoder.decode( binBuf );
            } catch( CharacterCodingException e2 ) {
                System.err.println( "[" + "ISO-8859-15" + "] " + e.getMessage() );
                try {
                    CharsetDecoder decoder =
                        Charset.forName("US-ASCII").newDecoder();
                    binBuf.rewind();
                    charBuf = decoder.decode( binBuf );
                } catch( CharacterCodingException e3 ) {
                    System.err.println( "[" + "US-ASCII" + "] " + e.getMessage() );
                    throw e3;
                }
            }
        }
        chan.close();
        fin.close();
        return charBuf;
    }

    protected void parseRecords( List<FDSParseRecord> records, String file,
        FDSParsingInfo info )
        throws IOException, FDSParseException
    {
        // Container updates are paused for the whole batch and resumed in the finally block even
        // if parsing throws. The change event after it therefore fires only when parsing succeeds.
        info.getContainer().pauseUpdates( false );
        try {

        List<FDSParseRecord> addRecs = new ArrayList<FDSParseRecord>();
        parse( info, records, addRecs );

        // Leftover records are rendered with default render properties by a renderer built from
        // the container's current unprocessed text, and the rendered string replaces that text.
        if( !addRecs.isEmpty() ) {
            String out = info.getContainer().getUnprocessedRecords();
            FDSStringRenderer renderer = new FDSStringRenderer( out, new FDSRenderProps() );
            for( FDSParseRecord rec : addRecs ) {
                renderer.render( FDSRenderRecord.fromParseRecord( rec ), null );
            }
            info.getContainer().setUnprocessedRecords( renderer.toString() );
        }

        } finally {
            info.getContainer().resumeUpdates();
        }
        // Fires after updates resume, flagging both a file name change and a model change.
        info.getContainer().getEvents().changed( info.getContainer(),
            new Object[]{ PyroMod.EVT_FILENAME_CHANGED, PyroMod.EVT_MODEL_CHANGED } );
    }

    private void parse( FDSParsingInfo info, List<FDSParseRecord> recs,
        List<FDSParseRecord> addRecs )
        throws FDSParseException
    {
        // A fresh set of parsers is created from the parsing info on every parse.
        List<? extends IFDSRecordParser> parsers = createParsers( info );
        // Keyed by identity, so each parser instance keeps its own record list even if two parsers
        // compare equal. Every parser gets a list, possibly empty.
        Map<IFDSRecordParser,List<FDSParseRecord>> groupedRecs =
            new IdentityHashMap<IFDSRecordParser,List<FDSParseRecord>>();
        for( IFDSRecordParser parser : parsers ) {
            groupedRecs.put( parser, new ArrayList<FDSParseRecord>() );
        }

        Map<String,List<IFDSRecordParser>> groupedParsers =
            new HashMap<String,List<IFDSRecordParser>>();
        Map<String,Set<String>> supportedParams =
            new HashMap<String,Set<String>>();
        // For each record type, builds the list of parsers that claim it and the union of the
        // field names those parsers report through getUnsupportedFields. A type claimed by two
        // parsers collects names from both.
        for( IFDSRecordParser parser : parsers ) {
            Set<String> recTypes = new HashSet<String>();
            parser.getRecordTypes( recTypes );
            for( String recType : recTypes ) {
                List<IFDSRecordParser> recParsers = groupedParsers.get( recType );
                if( recParsers == null ) {
                    recParsers = new ArrayList<IFDSRecordParser>();
                    groupedParsers.put( recType, recParsers );
                }
                recParsers.add( parser );

                Set<String> params = supportedParams.get( recType );
                if( params == null ) {
                    params = new LinkedHashSet<String>();
                    supportedParams.put( recType, params );
                }

                parser.getUnsupportedFields( recType, params );
            }
        }

        for( FDSParseRecord rec : recs ) {
            List<IFDSRecordParser> parsersLst = groupedParsers.get( rec.getType() );
            // A type that no parser claims gets a warning and goes to addRecs instead of to any
            // parser.
            if( parsersLst == null ) {
                info.addWarning( rec, String.format( Intl.__("%s records are not yet supported."), rec.getType() ),
                                      Intl.__("Adding to additional records section.") );
                addRecs.add( rec );
                continue;
            }

            // Intersects that type's collected field names with the keys the record actually has,
            // keeping insertion order. For example, collected {A, B, C} and record keys {B, C, D}
            // produce a warning listing "B, C".
            Set<String> unsFields = new LinkedHashSet<String>( supportedParams.get( rec.getType() ) );
            unsFields.retainAll( rec.getProperties().keySet() );
            if( !unsFields.isEmpty() ) {
                String tstr = "";
                for( String s : unsFields ) {
                    if( tstr.length() > 0 ) tstr += ", ";
                    tstr += s;
                }
                info.addWarning( rec, String.format( Intl.__("These fields are not yet supported: %s"), tstr ),
                                      Intl.__("Ignoring unsupported fields.") );
            }

            // A record claimed by several parsers goes to each of them, and each list keeps the
            // input record order.
            for( IFDSRecordParser parser : parsersLst ) {
                List<FDSParseRecord> recList = groupedRecs.get( parser );
                recList.add( rec );
            }
        }

        IdentityHashSet extractedObjects = new IdentityHashSet();
        // Parsers run one at a time in createParsers order, all adding to one shared set.
        for( IFDSRecordParser parser : parsers ) {
            List<FDSParseRecord> pRecs = groupedRecs.get( parser );
            parser.process( pRecs, extractedObjects );
        }

        // Whatever the parsers put into that set is appended to addRecs after the unclaimed
        // records.
        addRecs.addAll( extractedObjects );
    }
}
