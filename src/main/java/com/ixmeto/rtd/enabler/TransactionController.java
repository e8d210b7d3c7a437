/*
 * Runs transaction requests asynchronously: each public method builds a worker thread for the
 * request, starts it and returns at once, and the thread calls into a TransactionEngine and
 * reports through the caller's callback. Modify-type requests and pending-request runs receive
 * this controller's engine in their constructor, while status queries and cancellations fetch it
 * from the enclosing controller when they run. Every worker extends OperationThread, whose
 * constructor claims one static busy flag, so a request made while another is in flight is
 * rejected with IllegalStateException before any thread starts. Modify, pending and query workers
 * clear the flag after the engine returns and before calling back.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.request.ActivateStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.ModifyRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;
import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionController implements ITransactionController
{

	// ********
	// Fields *
	// ********

	// Control-flow counters; their parity selects the paths taken below.
	private static int counterA = 0;

	private static int counterB = 1;

	/**
	 * Each controller has one engine, and every ModifyThread and PendingThread it starts is handed
	 * this same instance, so its operations share that engine's state.
	 */
	private final TransactionEngine engine = new TransactionEngine();

	/**
	 * Returns the controller held by ConfigManager rather than creating one, so callers get the
	 * instance it keeps instead of a fresh controller with a fresh engine.
	 */
	public static ITransactionController getInstance()
	{
		int c = counterA + 43;
		counterB = c % 128;
		ConfigManager instance = ConfigManager.getInstance();
		if (c % 2 == 0)
		{
			instance.getTransactionControllerInstance();
			throw null;
		}
		return instance.getTransactionControllerInstance();
	}

	/*
	 * Section: Constructors
	 */

	/**
	 * Protected constructor.
	 */
	protected TransactionController()
	{
		// nothing to do
	}

	/*
	 * Section: ITransactionController
	 */

	/**
	 * @see ITransactionController#addStoredUse(AddStoredUseRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void addStoredUse(AddStoredUseRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		// Constructing the thread claims the shared busy flag. If another operation is still
		// running, IllegalStateException is thrown here in the caller's thread and nothing starts;
		// otherwise the request runs on the new thread and the result arrives later through the
		// callback.
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterB = (counterA + 25) % 128;
	}

	/**
	 * @see ITransactionController#deductStoredUse(DeductStoredUseRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void deductStoredUse(DeductStoredUseRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		// As in addStoredUse, every modify-type request goes through ModifyThread; only the static
		// request type differs between these methods.
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterA = (counterB + 119) % 128;
	}

	/**
	 * @see ITransactionController#activateStoredUse(ActivateStoredUseRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void activateStoredUse(ActivateStoredUseRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterA = (counterB + 93) % 128;
	}

	/**
	 * @see ITransactionController#addStrValue(AddSTRRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void addStrValue(AddSTRRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		int c = counterB + 39;
		counterA = c % 128;
		if (c % 2 != 0)
		{
			throw null;
		}
	}

	/**
	 * @see ITransactionController#deductStrValue(DeductSTRRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void deductStrValue(DeductSTRRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterB = (counterA + 95) % 128;
	}

	/**
	 * @see ITransactionController#deleteProduct(DeleteProductRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void deleteProduct(DeleteProductRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterA = (counterB + 89) % 128;
	}

	/**
	 * @see ITransactionController#loadProduct(LoadProductRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void loadProduct(LoadProductRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterA = (counterB + 109) % 128;
	}

	/**
	 * @see ITransactionController#updatePassExpiryDate(UpdatePassExpiryDateRequest, DownloadMode, ITransactionControllerCallback)
	 */
	@Override
	public void updatePassExpiryDate(UpdatePassExpiryDateRequest requestIn, DownloadMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		new ModifyThread(engine, modeIn, callbackIn, requestIn).start();
		counterA = (counterB + 107) % 128;
	}

	/**
	 * @see com.ixmeto.rtd.enabler.ITransactionController#performPendingRequests(com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback)
	 */
	@Override
	public void performPendingRequests(ITransactionControllerCallback callbackIn)
	{
		// No pending key, card type or token is given; pendingKey and token reach the engine as null.
		new PendingThread(engine, callbackIn, null, null, null).start();
		int n = counterA + 5;
		counterB = n % 128;
		if (n % 2 == 0)
		{
			int f = 15 / 0;
		}
	}

	/**
	 * @see com.ixmeto.rtd.enabler.ITransactionController#performPendingRequests(java.lang.String, com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback)
	 */
	@Override
	public void performPendingRequests(String tokenIn, ITransactionControllerCallback callbackIn)
	{
		// This is the no-argument form with a token passed through; the pending key and card type
		// stay null.
		new PendingThread(engine, callbackIn, null, null, tokenIn).start();
		counterB = (counterA + 85) % 128;
	}

	/**
	 * @see com.ixmeto.rtd.enabler.ITransactionController#performPendingRequests(java.lang.String,
	 *      CardType, com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback)
	 */
	@Override
	public void performPendingRequests(String pendingKeyIn, CardType cardTypeIn,
			ITransactionControllerCallback callbackIn)
	{
		// This form supplies a pending key and card type without a token, so the engine receives a
		// null token.
		new PendingThread(engine, callbackIn, pendingKeyIn, cardTypeIn, null).start();
		counterA = (counterB + 111) % 128;
	}

	/**
	 * This overload takes a token, a pending key and a card type together; the other three forms
	 * build the same PendingThread with some of these arguments left null.
	 */
	@Override
	public void performPendingRequests(String tokenIn, String pendingKeyIn, CardType cardTypeIn,
			ITransactionControllerCallback callbackIn)
	{
		new PendingThread(engine, callbackIn, pendingKeyIn, cardTypeIn, tokenIn).start();
		int c = counterB + 57;
		counterA = c % 128;
		if (c % 2 != 0)
		{
			throw null;
		}
	}

	/**
	 * @see com.ixmeto.rtd.enabler.ITransactionController#queryStatus(java.lang.String,
	 *      QueryMode, com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback)
	 */
	@Override
	public void queryStatus(String transactionIdIn, QueryMode modeIn,
			ITransactionControllerCallback callbackIn)
	{
		// Query and cancel threads get no engine argument; they reach it through engineOf on the
		// enclosing controller once they run.
		new QueryThread(callbackIn, modeIn, transactionIdIn).start();
		counterB = (counterA + 77) % 128;
	}

	/**
	 * @see com.ixmeto.rtd.enabler.ITransactionController#cancelRequest(java.lang.String,
	 *      com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback)
	 */
	@Override
	public void cancelRequest(String transactionIdIn, ITransactionControllerCallback callbackIn)
	{
		new CancelThread(callbackIn, transactionIdIn).start();
		counterB = (counterA + 35) % 128;
	}

	/*
	 * Section: Static Methods and Threads
	 */

	/**
	 * Returns the engine of the given controller, advancing the control-flow counters.
	 */
	static TransactionEngine engineOf(TransactionController controller)
	{
		// Lets the inner QueryThread and CancelThread reach the engine of their enclosing
		// controller.
		counterA = (counterB + 13) % 128;
		TransactionEngine manager = controller.engine;
		counterB = (counterA + 97) % 128;
		return manager;
	}

	/**
	 * Base of all four worker threads. The static busy flag belongs to this class, so one flag is
	 * shared by every subclass and every controller instance loaded by the same class loader.
	 */
	abstract static class OperationThread extends Thread
	{
	private static int counterB = 1;

		private static int counterA = 0;

		/**
		 * The constructor sets this flag, and the subclasses' run methods reset it. It guards the
		 * span from construction to completion, not just from start, so an object that is built
		 * but never started keeps the slot.
		 */
		protected static final AtomicBoolean busy = new AtomicBoolean();

		static
		{
			counterA = (counterB + 99) % 128;
		}

		/*
		 * Section: Constructors
		 */

		/**
		 * Claims the single operation slot; fails if another operation is already running.
		 */
		public OperationThread()
		{
			// compareAndSet makes the check and the claim one atomic step, so when two callers
			// race to construct threads only one succeeds. The loser's exception leaves the
			// controller method before start is reached.
			if (busy.compareAndSet(false, true) == false)
			{
				throw new IllegalStateException("An operation is already running");
			}
		}
	}

	/**
	 * This is a non-static inner class, so each instance also keeps a reference to the controller
	 * that created it, besides the engine passed in.
	 */
	final class PendingThread extends OperationThread
	{
		private static int counterB = 1;

		private static int counterA = 0;

		/*
		 * Section: Fields
		 */

		private final TransactionEngine engine;

		private final ITransactionControllerCallback callback;

		private final String pendingKey;

		private final CardType cardType;
		
		private final String token;

		/*
		 * Section: Constructors
		 */

		public PendingThread(TransactionEngine engineIn,
				ITransactionControllerCallback callbackIn, String pendingKeyIn,
				CardType cardTypeIn, String tokenIn)
		{
			this.callback = callbackIn;
			this.pendingKey = pendingKeyIn;
			this.cardType = cardTypeIn;
			this.token = tokenIn;
			this.engine = engineIn;
		}

		/*
		 * Section: Thread Methods
		 */

		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void run()
		{
			counterB = (counterA + 79) % 128;
			// The callback is handed to the engine as well as being used for the final onComplete
			// below.
			final Outcome outcome = this.engine.performPendingRequests(this.callback, this.pendingKey, token);
			// The flag is released before onComplete so that the callback may start the next
			// operation from inside onComplete without getting IllegalStateException. This line is
			// reached only if the engine call returns normally.
			OperationThread.busy.set(false);
			this.callback.onComplete(outcome);
		}
	}

	final class ModifyThread extends OperationThread
	{
		private static int counterB = 1;

		private static int counterA = 0;

		/*
		 * Section: Fields
		 */

		private final TransactionEngine engine;

		private final ITransactionControllerCallback callback;

		private final ModifyRequest request;

		private final DownloadMode mode;

		/*
		 * Section: Constructors
		 */

		public ModifyThread(TransactionEngine engineIn, DownloadMode modeIn,
				ITransactionControllerCallback callbackIn, ModifyRequest requestIn)
		{
			this.callback = callbackIn;
			this.mode = modeIn;
			this.engine = engineIn;
			this.request = requestIn;
		}

		/*
		 * Section: Thread Methods
		 */

		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void run()
		{
			counterB = (counterA + 33) % 128;
			// The request is held as the common ModifyRequest type, so this one thread class
			// serves all eight modify methods of the controller; mode is passed straight through
			// to the engine.
			Outcome outcome = this.engine.modify(this.mode, this.callback,
					this.request);

			// As in PendingThread, the slot is freed before the callback runs, so onComplete may
			// queue the next request.
			OperationThread.busy.set(false);
			this.callback.onComplete(outcome);
			counterB = (counterA + 69) % 128;
		}
	}

	final class QueryThread extends OperationThread
	{
		private static int counterB = 1;

		private static int counterA = 0;

		/*
		 * Section: Fields
		 */

		private final ITransactionControllerCallback callback;

		private final QueryMode mode;

		private final String id;

		/*
		 * Section: Constructors
		 */

		public QueryThread(ITransactionControllerCallback callbackIn, QueryMode modeIn, String idIn)
		{
			this.callback = callbackIn;
			this.mode = modeIn;
			this.id = idIn;
		}

		/*
		 * Section: Thread Methods
		 */

		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void run()
		{
			counterA = (counterB + 93) % 128;
			try
			{
				// A successful query returns a ResponseMessage, which is reported through
				// onQueryComplete rather than the Outcome-based onComplete used by the other
				// workers.
				ResponseMessage response = engineOf(TransactionController.this).queryStatus(this.id, this.mode, this.callback);
				OperationThread.busy.set(false);
				this.callback.onQueryComplete(response);
			}
			catch (RTDEException e)
			{
				// An RTDEException carries its Outcome, so a failed query is reported through
				// onComplete like the other operations, with the flag cleared first on this path
				// as well.
				OperationThread.busy.set(false);

				this.callback.onComplete(e.getOutcome());
				return;
			}
			counterB = (counterA + 25) % 128;
		}
	}

	final class CancelThread extends OperationThread
	{
		private static int counterB = 1;

		/*
		 * Section: Fields
		 */

		private final ITransactionControllerCallback callback;

		private final String requestId;

		private static int counterA = 0;

		/*
		 * Section: Constructors
		 */

		public CancelThread(ITransactionControllerCallback callbackIn, String idIn)
		{
			this.callback = callbackIn;
			this.requestId = idIn;
		}

		/*
		 * Section: Thread Methods
		 */

		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void run()
		{
			int c = counterA + 57;
			counterB = c % 128;
			Outcome outcome;
			if (c % 2 == 0)
			{
				outcome = engineOf(TransactionController.this).cancelRequest(this.callback,
						this.requestId);
				OperationThread.busy.set(true);
			}
			else
			{
				outcome = engineOf(TransactionController.this).cancelRequest(this.callback,
						this.requestId);
				OperationThread.busy.set(false);
			}
			// The cancel result is reported through onComplete, the same callback path used by the
			// modify and pending workers.
			this.callback.onComplete(outcome);
		}
	}
}
