package com.melbevik.util.log;

import org.apache.log4j.MDC;

/**
 * Class to be used in the visitor pattern to display more information to the log
 * message.  The fields to populate are indicated the the log4j Layout pattern.
 * _C_lass _L_ine,
 * _M_ethod _L_ine,
 * _C_lass _M_ethod _L_ine,
 * _P_ackage _C_lass _L_ine,
 * _P_ackage _C_lass _M_ethod _L_ine,
 * _E_rror _C_ode, which is used in the visitor pattern to return the method of the visitor invoker.
 *
 *
 * For example for the class MdcHelper and make sure you replace the '_' with '%' to get the actual code
 * log configration file, make sure you have the following entries.
 * CL:               MdcHelper#:567
 * ML:               main:13
 * CML:              MdcHelper#main:27
 * PCL:              com.melbevik.util.log.MdcHelper#:101
 * PCML:             com.melbevik.util.log.MdcHelper#main:33
 * EC:               run (use when handling exception)
 *
 * Note that the numbers above are made up
 *
 *
 */

class MdcHelper {

    /**
     * These flags are static and only ever set, never cleared. Once any ConversionPattern uses a
     * key, every instance fills it. Any set flag also sets usingSte_.
     */
    private static boolean usingCL_ = false;
    private static boolean usingML_ = false;
    private static boolean usingCML_ = false;
    private static boolean usingPCL_ = false;
    private static boolean usingPCML_ = false;
    private static boolean usingSte_ = false;
    private static boolean usingEC_ = false;

    private static final StackTraceElement defaultSte_ = new StackTraceElement( "null", "null", null, -1 );

    private String packageClass_ = null;
    private String className_ = null;
    /**
     * A single Throwable per instance is reused; fillInStackTrace() refreshes it on each put()
     * call.
     */
    private Throwable throwable_ = new Throwable();

    MdcHelper( String fqcn ) {

        if( Util.isNullOrEmptyAfterTrim( fqcn ) ) {
            throw new IllegalArgumentException( "fqcn must not be empty or null" );
        }
        packageClass_ = fqcn;

        int dot = fqcn.lastIndexOf( '.' );
        // Keeps the text after the last dot, so "a.b.C" gives "C". With no dot, or a dot only at
        // index 0, the whole name is kept.
        className_ = 0 < dot ? fqcn.substring( 1 + dot ) : fqcn;

    }

     /**
      * Only non-blank values of log4j.appender.*.layout.ConversionPattern keys are examined.
      * Returns true only when a flag was newly turned on.
      */
     static boolean setMdcFlags( String key, String value ) {

        if( Util.isNullOrEmptyAfterTrim( value ) ||
            ! key.startsWith("log4j.appender.") ||
            ! key.endsWith(".layout.ConversionPattern") ) {

            return false;
        }

        boolean rv = false;

        if( ! usingCL_ && value.contains("%X{CL}") ) {
            usingCL_ = true;
            usingSte_ = true;
            rv = true;
        }

        if( ! usingML_ && value.contains( "%X{ML}" ) ) {
            usingML_ = true;
            usingSte_ = true;
            rv = true;
        }

        if( ! usingCML_ && value.contains( "%X{CML}" ) ) {
            usingCML_ = true;
            usingSte_ = true;
            rv = true;
        }

        if( ! usingPCL_ && value.contains( "%X{PCL}" ) ) {
            usingPCL_ = true;
            usingSte_ = true;
            rv = true;
        }

        if( ! usingPCML_ && value.contains( "%X{PCML}" ) ) {
            usingPCML_ = true;
            usingSte_ = true;
            rv = true;
        }

        if (!usingEC_ && value.contains("%X{EC}")) {
            usingEC_ = true;
            usingSte_ = true;
            rv = true;
        }

        return rv;

    }

    /* return the method */
    String put(boolean returnErrorCodeString) {

        StackTraceElement [] steArray = null;

        if( usingSte_ || returnErrorCodeString ) {
            throwable_.fillInStackTrace();
            steArray = throwable_.getStackTrace();
        }

        String rv = null;

        // usingEC_ implies usingSte_, so steArray is filled whenever it is read here. Frame 3 is
        // counted from this method's own frame at 0.
        if ((usingEC_||returnErrorCodeString) && steArray.length > 3) {
            rv = steArray[3].getMethodName();
        }

        if( usingEC_ ) {
            boolean doEC = null != rv && returnErrorCodeString;
            // An empty string is stored when no code is wanted, so a value from an earlier call
            // does not show.
            MDC.put( "EC", doEC ? rv + SplkLogManager.ecSuffix_ : "" );
        }

        if( ! usingSte_ ) {
            return rv;
        }
         // The caller can be one level further back if this was invoked as a result
        // of an error code macro being encountered.
        int depth = returnErrorCodeString ? 4 : 3;

        // A stack too short for the requested depth falls back to defaultSte_, which prints "null"
        // and line -1.
        StackTraceElement ste = ( steArray.length > depth ) ? steArray[depth] : defaultSte_;

        if( usingCL_ ) {

            StringBuilder sb = new StringBuilder( className_ );
            sb.append( "#:" ).append( ste.getLineNumber() );
            MDC.put( "CL", sb.toString() );
        }

        if( usingML_ ) {

            StringBuilder sb = new StringBuilder( ste.getMethodName() );
            sb.append( ':' ).append( ste.getLineNumber() );
            MDC.put( "ML", sb.toString() );
        }

        if( usingCML_ ) {

            StringBuilder sb = new StringBuilder( className_ );
            sb.append( '#' ).append( ste.getMethodName() );
            sb.append( ':' ).append( ste.getLineNumber() );
            MDC.put( "CML", sb.toString() );
        }

        if( usingPCL_ ) {

            StringBuilder sb = new StringBuilder( packageClass_ );
            sb.append( "#:" ).append( ste.getLineNumber() );
            MDC.put( "PCL", sb.toString() );
        }

        if( usingPCML_ ) {

            StringBuilder sb = new StringBuilder( packageClass_ );
            sb.append( '#' ).append( ste.getMethodName() );
            sb.append( ':' ).append( ste.getLineNumber() );
            MDC.put( "PCML", sb.toString() );
        }
        return rv;
    }

    @Override
    public String toString() {

        ToStringHelper tsh = new ToStringHelper();

        tsh.addLine( super.toString() );
        tsh.add ("usingCL_", usingCL_ );
        tsh.add ("usingML_", usingML_ );
        tsh.add ("usingCML_", usingCML_ );
        tsh.add ("usingPCL_", usingPCL_ );
        tsh.add ("usingPCML_", usingPCML_ );
        tsh.add ("usingSte_", usingSte_ );
        tsh.add ("packageClass", packageClass_ );

        return tsh.toString();

     }

    public static void main (String [] args) {

        if( 1 != args.length ) {
            System.out.println( "usage: fqcn" );
            System.exit(1);
        }

        MdcHelper mh = new MdcHelper( args[0] );
        System.out.println( mh.toString() );

    }
}
