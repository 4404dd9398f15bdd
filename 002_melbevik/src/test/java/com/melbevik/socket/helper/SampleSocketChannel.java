package com.melbevik.socket.helper;

import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * SampleSocketChannel is a wrapper around a non-blocking socket channel.
 */
public class SampleSocketChannel extends AbstractRunOpThread{
    /**
     * Read timeout in milliseconds set on the channel's socket.
     */
    public static final int SO_TIMEOUT=10;
    /** The MelbevikEvent must bet set prior to run.*/
    public MelbevikEvent eventToWrite;
    /** The MelbevikEvent will be read into this field. */
    public MelbevikEvent eventRead;
    public SocketChannel channel;
    /** The port of the server to connect to. */
    public int servicePort=0;
    /**
     * Defaults to the local host. Resolving it can throw UnknownHostException, hence the
     * IOException on the constructors.
     */
    public InetAddress serviceAddr=InetAddress.getLocalHost();

    public SampleSocketChannel()throws IOException{this("SampleSocket");}

    public SampleSocketChannel(String name)throws IOException{
        super(null==name?"SampleSocket":name);
    }

    /**
     * closes the underlying channel.
     */
    @Override
    public void shutdown(){
        // The channel stays null until CONNECT has run.
        if(null!=channel){
            try{
                channel.close();
            }catch(IOException ioe){
                //We are scrapping this so there is no need to act upon an
                //The inability to close this otherwise dead thing.
            }
        }
        // Closing the channel first releases the worker from any operation on it before super sets
        // SHUTDOWN and interrupts.
        super.shutdown();
    }
    
    @Override
    public void runOp(SampleSocketOp opToDo){
        synchronized(lock){
            //clear out prior results
            eventRead=null;
            // eventRead is cleared under the same lock as the base class reset, so callers never
            // see a stale result paired with a new operation.
            super.runOp(opToDo);
        }
    }
        
    public void run(){
        /*
         * TODO: This is just begging for cleanup into a template method pattern.
         * Check out the Spring source on how to do something like since
         * we could simplify this a bit.
         * Refer to the wakeupBlocker definition before attempting.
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
            // Ended early by the interrupt from runOp or shutdown.
            sleepForPeriod(getTimeToSleep());//check again in a bit
        }
    }

    public void connect(){
        try{
            // open connects in blocking mode, so the connection is complete before the switch to
            // non-blocking below.
            channel=SocketChannel.open(new InetSocketAddress(serviceAddr
                    ,servicePort));
            //Change the channel to non-blocking
            channel.configureBlocking(false);
            //set the time to wait before throwing a SocketTimeoutException
            channel.socket().setSoTimeout(SO_TIMEOUT);
            //use defaults about closing socket
            channel.socket().setSoLinger(false,1);
        }catch(Exception io){
            // Stored for the caller. hasRunOp is still set, so success means exceptionCaught is
            // null.
            exceptionCaught=io;
        }
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.CONNECT==opToDo)opToDo=SampleSocketOp.NO_OP;            
            hasRunOp=true;
            //let blocker know the operation completed.
            wakeupBlocker();
        }
    }   

    public void readEvent(){
        try{
            // The read runs on the non-blocking channel set up by connect.
            eventRead=MelbevikEventFactory.getInstance().readEvent(channel);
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
            MelbevikEventFactory.getInstance().writeEvent(channel,eventToWrite);
        }catch(Exception io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.WRITE_EVENT==opToDo)opToDo=SampleSocketOp.NO_OP;
            hasRunOp=true;
            //let blocker know the operation completed.
            wakeupBlocker();
        }
    }
}
