/*
 * Gson deserializer that turns a JSON string into an OAuth2Token. It picks the branch by the
 * token-type argument of the requested generic type.
 */
package fi.selbenix.maggio.library.login.oauth2;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public final class OAuth2TokenDeserializer implements JsonDeserializer<OAuth2Token<? extends OAuth2TokenType>> {
    public static final int $stable = 0;

    @Override
    public OAuth2Token<? extends OAuth2TokenType> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String token = json.getAsString();
        // typeOfT must be parameterized, such as OAuth2Token<Access>; a raw type makes this cast
        // throw ClassCastException.
        Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        Class<?> tokenClass = (Class<?>) type;
        if (tokenClass.equals(OAuth2TokenType.Access.class)) {
            return new OAuth2Token(Objects.requireNonNull(token));
        }
        if (tokenClass.equals(OAuth2TokenType.Id.class)) {
            return new OAuth2Token(Objects.requireNonNull(token));
        }
        if (tokenClass.equals(OAuth2TokenType.Refresh.class)) {
            return new OAuth2Token(Objects.requireNonNull(token));
        }
        // Any type argument other than Access, Id or Refresh ends here with an exception.
        throw new IllegalArgumentException("Unexpected type of OAuth2Token");
    }
}
