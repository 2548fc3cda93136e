#!/usr/bin/env python3
"""Sign-in stand-in: prints an HS256 JWT for a user name and roles, signed with the secret of
src/main/resources/application.yml (chain.security.jwt.secret). No account is checked.

Usage: stubs/token.py USERNAME [ROLE ...] [--ttl SECONDS]   (roles default to ROLE_ADMIN)
"""
import base64, hashlib, hmac, json, os, re, sys, time


def b64(data):
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def secret():
    yml = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "application.yml")
    return re.search(r"^\s*secret:\s*(\S+)", open(yml).read(), re.M).group(1)


def token(user, roles, ttl=3600):
    now = int(time.time())
    head = b64(json.dumps({"alg": "HS256", "typ": "JWT"}).encode())
    body = b64(json.dumps({"sub": user, "roles": roles, "iat": now, "exp": now + ttl}).encode())
    sig = hmac.new(secret().encode(), f"{head}.{body}".encode(), hashlib.sha256).digest()
    return f"{head}.{body}.{b64(sig)}"


if __name__ == "__main__":
    args = sys.argv[1:]
    ttl = 3600
    if "--ttl" in args:
        i = args.index("--ttl")
        ttl = int(args[i + 1])
        del args[i:i + 2]
    if not args:
        sys.exit(__doc__)
    print(token(args[0], args[1:] or ["ROLE_ADMIN"], ttl))
