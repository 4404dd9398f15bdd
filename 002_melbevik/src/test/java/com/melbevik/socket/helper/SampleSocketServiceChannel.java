package com.melbevik.socket.helper;

import com.melbevik.socket.event.MelbevikEventFactory;
import com.melbevik.socket.event.dto.MelbevikEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * SampleSocketServiceChannel wraps a ServerSocketChannel.
 */
public class SampleSocketServiceChannel extends AbstractRunOpThread{
    /** The channel accepted by the service. */
    public SocketChannel acceptedChannel;
    /**
     * The ServerSocketChannel is where associated channels are created to
     * perform read and write operations to it's client.
     */
    public ServerSocketChannel service;
    /** The bytes to be written will be stored in this buffer. */
    public ByteBuffer writeBuffer;
    public MelbevikEvent eventToWrite;
    /** A deserialized MelbevikEvent can be stored here by the reader. */
    public MelbevikEvent eventRead;
    /**
     * Read timeout in milliseconds set on each accepted channel's socket.
     */
    public static final int SO_TIMEOUT=10;

    public SampleSocketServiceChannel(String name){
        super(null==name?"SampleSocketServiceChannel":name);
    }
    
    public int getServicePort(){
        // Returns -1 before initialize. After binding to port 0 it returns the port the system
        // chose.
        if(null==service)return -1;
        ServerSocket socket=service.socket();
        return null==socket?-1:socket.getLocalPort();
    }
    
    public boolean initialize(){
        try{
            // Binds to port 0 so the system picks a free port. Blocking mode makes accept wait for
            // a client rather than return null.
            service=ServerSocketChannel.open();
            ServerSocket socket=service.socket();
            socket.bind(new InetSocketAddress(0));
            //Change the channel to blocking
            service.configureBlocking(true);
        }catch(IOException io){
            System.out.println("initialize Caught IOException <"+io+">.");
            // Failure is reported only by this return value. service may be open but unbound.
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
            // Closing the channel makes a blocked accept() throw an IOException. The worker
            // records it and can then reach the SHUTDOWN check.
            try{service.close();}
            catch(IOException e){
                //This is only called when the test is completing. There are no
                //futher actions that can be taken to resolve this. So eat this.
            }
        }
        if(null!=acceptedChannel){
            try{acceptedChannel.close();}
            catch(IOException e){
                //Nothing further can be done while the test is completing.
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
            // Ended early by the interrupt from runOp or shutdown.
            sleepForPeriod(getTimeToSleep());
        }
    }
    
    public void runAccept(){
        try{
            // Waits until a client connects because the service is in blocking mode. On failure
            // acceptedChannel keeps its previous value.
            acceptedChannel=service.accept();
            // Reads and writes on the accepted channel are non-blocking from here on.
            acceptedChannel.configureBlocking(false);
            acceptedChannel.socket().setSoTimeout(SO_TIMEOUT);
            acceptedChannel.socket().setSoLinger(false,1);
        }catch(IOException io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            //The accept call will block until completion
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.ACCEPT==opToDo)opToDo=SampleSocketOp.NO_OP;
            // hasRunOp is set before the signal so the woken caller sees it as true.
            hasRunOp=true;            
            wakeupBlocker();
        }
    }
    
    public void writeBuffer(){
        try{
            // A non-blocking write may send only part of the remaining bytes. It advances the
            // buffer position, so repeating WRITE_BUFFER with the same buffer sends only the rest.
            acceptedChannel.write(writeBuffer);
        }catch(IOException io){
            exceptionCaught=io;
        }
        //keep consistent with all the wakeup functionality
        synchronized(lock){
            //don't replace any subsequently set opToDo
            if(SampleSocketOp.WRITE_BUFFER==opToDo)opToDo=SampleSocketOp.NO_OP;
            hasRunOp=true;
            wakeupBlocker();
        }
    }
    
    public void writeEvent(){
        try{
            MelbevikEventFactory.getInstance()
                    .writeEvent(acceptedChannel,eventToWrite);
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
                    .readEvent(acceptedChannel);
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

}
