package com.melbevik.system;

import com.melbevik.exception.ExceptionUtils;
import com.melbevik.exception.SplkIllegalArgumentException;
import com.melbevik.exception.SplkObjectNotFoundException;
import com.melbevik.util.SplkLoggerSSFJ;

/**
 * The MelbevikProductBootstrap class provides static methods for bootstrapping a product from
 * a class respresented as a {@link String}.
 */
public final class MelbevikProductBootstrap {

    //////////////////////////////////////////////////////////////////////////////////
    // Constants

    private static final SplkLoggerSSFJ log = new SplkLoggerSSFJ(MelbevikProductBootstrap.class);

    //////////////////////////////////////////////////////////////////////////////////
    // Static public methods

    /**
     * Locate and create the {@link IProductBootstrapper} object represented by {@code className}
     * and call that {@link IProductBootstrapper} object's {@link IProductBootstrapper#bootstrap()}
     * method.
     *
     * @param className name of the class to be located and implements {@link IProductBootstrapper}.
     * @throws SplkIllegalArgumentException from this method.
     * @throws SplkObjectNotFoundException from this method.
     * @throws SplkBootstrapException from this method.
     * @see Class
     */
    public static void bootstrapProduct(final String className)
        throws SplkIllegalArgumentException, SplkObjectNotFoundException, SplkBootstrapException {
        // callEnd runs in the finally, so the exit is logged whether the bootstrap succeeds or
        // throws.
        try {
            log.callBegin("Class name <%s>.", className);

            // Let's validate the inputs.
            ExceptionUtils.isNullOrEmpty(className,"Class name");

            // Let's get it to the Class.
            final Class pathClass = Class.forName(className);
            throwIfNull(pathClass,className);

            // Let's get it constructed.
            final Object obj = pathClass.newInstance();
            throwIfNull(obj,className);

            // Let's make sure it is an IProductBootstrapper
            throwIfNotIProductBootstrapper(obj,className);
            // This cast cannot fail, because throwIfNotIProductBootstrapper has already thrown for
            // any other type. A new instance is made on every call and then dropped, so calling
            // this method twice runs bootstrap() twice.
            final IProductBootstrapper bootstrapper = (IProductBootstrapper) obj;

            // Call the bootstrap method of the IProductBootstrapper.
            bootstrapper.bootstrap();

            // Logged only when bootstrap() returned without throwing.
            log.SSFJ0007(className);

        } catch(SplkIllegalArgumentException e) {
            // The declared exceptions are rethrown unchanged so that catch (Exception) below does
            // not wrap them. These clauses must stay ahead of it.
            throw e;
        } catch (SplkObjectNotFoundException e) {
            throw e;
        } catch (SplkBootstrapException e) {
            throw e;
        } catch (Exception ex) {
            // Any other failure ends up here, for example an unknown name such as
            // "com.melbevik.Junk", a class with no usable no-arg constructor, or a runtime
            // exception from bootstrap(). It is reported as SplkObjectNotFoundException with the
            // original as cause.
            final SplkObjectNotFoundException e = new SplkObjectNotFoundException(
                String.format("Unable to get class named <%s>.",className),ex);
            e.logDebug();
            throw e;
        } finally {
            log.callEnd();
        }
    }

    /**
     * Throws SplkObjectNotFoundException naming className when obj is null.
     */
    private static void throwIfNull(final Object obj, final String className)
        throws SplkObjectNotFoundException {
        if (null == obj) {
            final SplkObjectNotFoundException e = new SplkObjectNotFoundException(
                String.format("Unable to get class named <%s>.",className));
            e.logDebug();
            throw e;
        }
    }

    /**
     * Rejects any object that does not implement IProductBootstrapper. A null obj is rejected too,
     * since instanceof is false for null.
     */
    private static void throwIfNotIProductBootstrapper(final Object obj, final String className)
        throws SplkObjectNotFoundException {
        if (!(obj instanceof IProductBootstrapper)) {
            final SplkObjectNotFoundException e = new SplkObjectNotFoundException(
                String.format("Class <%s> is not an instance of IProductBootstrapper.",className));
            e.logDebug();
            throw e;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // ctors

    private MelbevikProductBootstrap() { }

}
