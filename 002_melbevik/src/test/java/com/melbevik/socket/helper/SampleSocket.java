package com.melbevik.socket.helper;

import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * SampleSocket is a wrapper around a blocking socket.
 */
public class SampleSocket extends AbstractRunOpThread{
    /**
     * Read timeout in milliseconds applied to the connected socket.
     */
    public static final int SO_TIMEOUT=10;
    /** The MelbevikEvent must bet set prior to run.*/
    public MelbevikEvent eventToWrite;
    /** The MelbevikEvent will be read into this field. */
    public MelbevikEvent eventRead;
    public Socket socket;
    /** The port of the server to connect to. */
    public int servicePort=0;
    /**
     * Defaults to the local host. Resolving it can throw UnknownHostException, which is why the
     * constructors declare IOException.
     */
    public InetAddress serviceAddr=InetAddress.getLocalHost();

    public SampleSocket()throws IOException{this("SampleSocket");}

    public SampleSocket(String name)throws IOException{
        super(null==name?"SampleSocket":name);
    }

    /**
     * closes the underlying socket.
     */
    @Override
    public void shutdown(){
        // The socket stays null until CONNECT has run.
        if(null!=socket){
            try{
                socket.close();
            }catch(IOException ioe){
                //We are scrapping this so there is no need to act upon an
                //The inability to close this otherwise dead thing.
            }
        }
        // The socket is closed first so a read blocked on the worker thread fails with an
        // exception. Then super sets SHUTDOWN and interrupts.
        super.shutdown();
    }
    
    @Override
    public void runOp(SampleSocketOp opToDo){
        synchronized(lock){
            //clear out prior results
            eventRead=null;
            // Clears eventRead under the same lock the base class takes. The lock is reentrant, so
            // the nested synchronized block is fine.
            super.runOp(opToDo);
        }
    }   
    
    public void run(){
        /*
         * TODO: This is just begging for cleanup into a template method pattern.
         *       Check out the Spring source on how to do something like since
         *       we could simplify this a bit.
         *       Refer to the wakeupBlocker definition before attempting.
         */
        while(opToDo!=SampleSocketOp.SHUTDOWN){
            switch(opToDo){
                case CONNECT: connect(); break;
                case READ_EVENT: readEvent(); break;
                case WRITE_EVENT: writeEvent(); break;
                //We don't care if a shutdown was initiated, we'll clean up when
                //we exit the loop.
                case NO_OP: break;
                case SHUTDOWN: break;
            }
            // Ended early by the interrupt from runOp or shutdown. Otherwise opToDo is checked
            // again after getTimeToSleep() ms.
            sleepForPeriod(getTimeToSleep());//check again in a bit
        }
    }

    public void connect(){
        try{
            socket=new Socket();
            // servicePort defaults to 0 and must be set to the listening port before CONNECT.
            socket.connect(new InetSocketAddress(serviceAddr,servicePort));
            //set the time to wait before throwing a SocketTimeoutException
            socket.setSoTimeout(SO_TIMEOUT);
            //use defaults about closing socket
            socket.setSoLinger(false,1);
        }catch(Exception io){
            // A failure is recorded rather than thrown, and hasRunOp still becomes true. Callers
            // must check exceptionCaught to tell success from failure.
            exceptionCaught=io;
        }
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.CONNECT==opToDo)opToDo=SampleSocketOp.NO_OP;            
            // The reset and the signal happen under lock, so a concurrent runOp either fully
            // precedes them or follows them.
            hasRunOp=true;
            //let blocker know the operation completed.
            wakeupBlocker();
        }
    }   

    public void readEvent(){
        try{
            eventRead=MelbevikEventFactory.getInstance().readEvent(socket);
        }catch(Exception io){
            exceptionCaught=io;
        }
        //keep consistent with wakeup functionality
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.READ_EVENT==opToDo)opToDo=SampleSocketOp.NO_OP;            
            hasRunOp=true;
            //let blocker know the operation completed.
            wakeupBlocker();
        }
    }

    public void writeEvent(){
        try{
            MelbevikEventFactory.getInstance().writeEvent(socket,eventToWrite);
        }catch(Exception io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.WRITE_EVENT==opToDo) opToDo=SampleSocketOp.NO_OP;
            hasRunOp=true;
            //let blocker know the operation completed.
            wakeupBlocker();
        }
    }
}
