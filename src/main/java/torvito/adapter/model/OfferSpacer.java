package torvito.adapter.model;

/**
 * Empty room at the end of the offer list.
 */
public class OfferSpacer
{
}
