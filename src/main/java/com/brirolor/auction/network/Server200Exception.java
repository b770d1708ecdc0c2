/*
 * Carries a failed result that came with HTTP 200, holding either the parsed answer or the
 * Retrofit response, whichever its constructor was given. It extends Error, so catch (Exception)
 * blocks miss it.
 */
package com.brirolor.auction.network;

import com.brirolor.auction.network.responce.GenericAnswer;

import retrofit2.Response;

/**
 * сервер отвечает 200 http, но на деле это ошибка
 */
public class Server200Exception extends Error{

    public GenericAnswer<?> answer;

    public Response<?> response;

    public Server200Exception(GenericAnswer<?> answer) {
         this.answer = answer;
    }

    public Server200Exception(Response<?> response) {
        this.response = response;
    }

}
