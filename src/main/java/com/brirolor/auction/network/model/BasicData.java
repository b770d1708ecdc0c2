/*
 * Empty base class extended by AuctionItemsListData and AuctionPriceData; it declares no members.
 */
package com.brirolor.auction.network.model;

public class BasicData {
}
