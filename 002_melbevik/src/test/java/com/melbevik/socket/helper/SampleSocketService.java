package com.melbevik.socket.helper;

import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * SampleSocketService wraps a ServerSocket.
 */
public class SampleSocketService extends AbstractRunOpThread{
    /**
     * Read timeout in milliseconds applied to each accepted socket.
     */
    public static final int SO_TIMEOUT=10;
    /**
     * When null, initialize binds to port 0 and the system picks a free port.
     */
    public InetSocketAddress bindAddress;
    public ServerSocket service;
    /** The socket accepted by the service. */
    public Socket acceptedSocket;
    /** The bytes to be written will be stored in this buffer. */
    public ByteBuffer writeBuffer;
    public MelbevikEvent eventToWrite;
    /** A deserialized MelbevikEvent can be stored here by the reader. */
    public MelbevikEvent eventRead;
    /** An exception will be held here for inspection. */
    public Exception errorCaught;

    public SampleSocketService(String name){
        super(null==name?"SampleSocketService":name);
    }
    
    public int getServicePort(){
        // Returns -1 before initialize. After binding to port 0 it returns the port actually
        // chosen.
        return null==service?-1:service.getLocalPort();
    }

    public boolean initialize(){
        try{
            service=new ServerSocket();
            if(null!=bindAddress){ 
                service.bind(bindAddress);
            }else{
                // Port 0 lets the system choose a free port. Read it back with getServicePort.
                service.bind(new InetSocketAddress(0));
            }
        }catch(IOException io){
            System.out.println("initialize Caught IOException <"+io+">.");
            // Failure is reported only by this return value. service may then be non-null but
            // unbound.
            return false;
        }
        return true;
    }

    @Override
    public void runOp(SampleSocketOp opToDo){
        synchronized(lock){
            //clear out prior results
            eventRead=null;
            super.runOp(opToDo);
        }
    }

    @Override
    public void shutdown(){
        if(null!=service){
            // Closing the server socket makes a blocked accept() throw. This lets the worker
            // record the exception and reach the SHUTDOWN check.
            try{service.close();}
            catch(IOException e){
                //This is only called when the test is completing. There are no
                //futher actions that can be taken to resolve this. So eat this.
            }
        }
        super.shutdown();
    }
    
    public void run(){
        //runs when the thread is alive
        while(SampleSocketOp.SHUTDOWN!=opToDo){
            switch(opToDo){
                case ACCEPT: runAccept(); break;
                case WRITE_BUFFER: writeBuffer(); break;
                case WRITE_EVENT: writeEvent(); break;
                case READ_EVENT: readEvent(); break;
                case NO_OP: break;
                //doesn't matter if we were shutdown on next loop.
                case SHUTDOWN: break;
            }
            sleepForPeriod(getTimeToSleep());
        }
        //make sure blocker is signalled before exiting thread
        wakeupBlocker();
    }
    
    public void runAccept(){
        try{
            // Blocks until a client connects or the service is closed. On failure acceptedSocket
            // keeps its previous value.
            acceptedSocket=service.accept();
            acceptedSocket.setSoTimeout(SO_TIMEOUT);
            acceptedSocket.setSoLinger(false,1);
        }catch(IOException io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            //The accept call will block until completion
            hasRunOp=true;            
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.ACCEPT==opToDo)opToDo=SampleSocketOp.NO_OP;
            wakeupBlocker();
        }
    }

    public void writeBuffer(){
        try{
            // Writes the whole backing array, ignoring position and limit. The buffer must be
            // array-backed, because array() throws for direct or read-only buffers.
            acceptedSocket.getOutputStream().write(
                    writeBuffer.array());
        }catch(IOException io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            hasRunOp=true;
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.WRITE_BUFFER==opToDo)opToDo=SampleSocketOp.NO_OP;
            wakeupBlocker();
        }
    }
    
    public void writeEvent(){
        try{
            MelbevikEventFactory.getInstance()
                    .writeEvent(acceptedSocket,eventToWrite);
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
    
    public void readEvent(){
        try{
            eventRead=MelbevikEventFactory.getInstance()
                    .readEvent(acceptedSocket);
        }catch(Exception io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.READ_EVENT==opToDo)opToDo=SampleSocketOp.NO_OP;            
            hasRunOp=true;
            //let blocker know the operation completed.
            wakeupBlocker();            
        }
    }
    
    public void resetClient(){
        //there may be an in progress write or read and we don't want to 
        //collide with it.
        synchronized(lock){
            // Holding lock keeps this from interleaving with an operation's completion block.
            // acceptedSocket is null afterwards until the next ACCEPT.
            if(null!=acceptedSocket){
                try{acceptedSocket.close();}catch(IOException io){}
                acceptedSocket=null;
            }
        }        
    }

    public void doClose(){
        synchronized(lock){
            try{
                // Requires initialize to have run. The close error goes to errorCaught, not
                // exceptionCaught.
                service.close();
            }catch(IOException io){
                errorCaught=io;
            }
            // Wakes any caller waiting in waitForOpToComplete even though no operation ran.
            wakeupBlocker();
        }
    }

}
