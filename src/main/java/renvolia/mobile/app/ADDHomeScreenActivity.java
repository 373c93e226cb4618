package renvolia.mobile.app;

/**
 * The screen activity of a home layout.
 */
public class ADDHomeScreenActivity extends ADDScreenActivity
{
}
