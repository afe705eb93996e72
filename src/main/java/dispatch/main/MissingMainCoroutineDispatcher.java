package dispatch.main;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Stands in for the main dispatcher when none is available.
 */
abstract class MissingMainCoroutineDispatcher extends MainCoroutineDispatcher implements Delay {
}
